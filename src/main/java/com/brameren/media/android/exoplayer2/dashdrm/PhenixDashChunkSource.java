/*
 * A DashChunkSource.Factory that builds ExoPlayer's DefaultDashChunkSource and feeds the
 * LatencyAdjuster handler. Each time a chunk source is created, it posts that source's
 * elapsed-realtime offset to the adjuster. Each time a chunk finishes loading, it posts a latency
 * check. Both go out as handler messages, so the adjuster handles them later on its own looper
 * rather than inside these calls.
 */
package com.brameren.media.android.exoplayer2.dashdrm;

import android.os.Message;

import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.source.dash.DashChunkSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.LoaderErrorThrower;
import com.brameren.system.Utilities;

/**
 * Chunk source factory that keeps the LatencyAdjuster informed: it hands over the elapsed-realtime offset each new
 * chunk source gets, and asks for a latency check whenever a chunk has loaded.
 */
final class PhenixDashChunkSource implements DashChunkSource.Factory {

    /**
     * Passed as maxSegmentsPerLoad, so each chunk covers one segment and a latency check follows
     * every segment that loads.
     */
    private static final int MAX_SEGMENTS_PER_LOAD = 1;

    private final DataSource.Factory dataSourceFactory;
    /**
     * Handler that receives the offset updates and latency-check messages.
     */
    private final LatencyAdjuster latencyAdjuster;

    PhenixDashChunkSource(DataSource.Factory dataSourceFactory, LatencyAdjuster latencyAdjuster) {
        this.dataSourceFactory = Utilities.requireNonNull(dataSourceFactory);
        this.latencyAdjuster = Utilities.requireNonNull(latencyAdjuster);
    }

    @Override
    public DashChunkSource createDashChunkSource(LoaderErrorThrower manifestLoaderErrorThrower,
                                                 DashManifest manifest,
                                                 int periodIndex,
                                                 int[] adaptationSetIndices,
                                                 TrackSelection trackSelection,
                                                 int type,
                                                 long elapsedRealtimeOffsetMs,
                                                 boolean enableEventMessageTrack,
                                                 boolean enableCea608Track) {
        // Message.obtain(handler, what, obj) boxes the offset as a Long in obj. The message is
        // sent before the chunk source exists, so the adjuster gets the offset that the new source
        // will use.
        latencyAdjuster.sendMessage(Message.obtain(latencyAdjuster,
                LatencyAdjuster.MSG_ELAPSED_REALTIME_OFFSET_UPDATE, elapsedRealtimeOffsetMs));

        // Each chunk source gets its own DataSource from the factory, and all of them share the
        // same offset value that was just sent.
        return new DefaultDashChunkSource(
                manifestLoaderErrorThrower,
                manifest,
                periodIndex,
                adaptationSetIndices,
                trackSelection,
                type,
                dataSourceFactory.createDataSource(),
                elapsedRealtimeOffsetMs,
                MAX_SEGMENTS_PER_LOAD,
                enableEventMessageTrack,
                enableCea608Track) {

            @Override
            public void onChunkLoadCompleted(Chunk chunk) {
                // The base class finishes its own handling of the chunk before the latency check
                // is queued.
                super.onChunkLoadCompleted(chunk);
                latencyAdjuster.sendEmptyMessage(LatencyAdjuster.MSG_CHECK_LATENCY);
            }
        };
    }
}
