/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): hands out the segments of one DASH track to load.
 */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.LoaderErrorThrower;

/**
 * ExoPlayer's getNextChunk takes the previous chunk and playback positions and fills a ChunkHolder
 * instead of returning a chunk.
 */
public interface DashChunkSource {
    interface Factory {
        DashChunkSource createDashChunkSource(LoaderErrorThrower manifestLoaderErrorThrower, DashManifest manifest,
                                              int periodIndex, int[] adaptationSetIndices,
                                              TrackSelection trackSelection, int type, long elapsedRealtimeOffsetMs,
                                              boolean enableEventMessageTrack, boolean enableCea608Track);
    }

    /**
     * The next segment to load: the first one the segment template names, then the ones after it; null when the
     * representation has no segment template.
     */
    Chunk getNextChunk();

    void onChunkLoadCompleted(Chunk chunk);
}
