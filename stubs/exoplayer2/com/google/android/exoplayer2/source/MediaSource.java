/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): what a player plays. The stand-in player calls these in
 * order on its loading thread.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;

/**
 * ExoPlayer's prepareSource returns nothing and reports the timeline to a listener, and media
 * periods do the loading.
 */
public interface MediaSource {
    /**
     * Loads the manifest and returns the timeline it describes.
     */
    Timeline prepareSource() throws IOException;

    Object getManifest();

    /**
     * Where playback starts in the window, in milliseconds.
     */
    long getDefaultPositionMs();

    TrackGroupArray getTrackGroups();

    /**
     * Loads the first chunk of the selected video track, if one is selected, and returns the duration it buffered in
     * microseconds.
     */
    long loadFirstVideoChunk(TrackSelectionArray trackSelections) throws IOException;
}
