/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): the track chosen from a group.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {
    interface Factory {
        TrackSelection createTrackSelection(TrackGroup group, int... tracks);
    }

    TrackGroup getTrackGroup();

    Format getSelectedFormat();

    int getSelectedIndexInTrackGroup();

    int getSelectionReason();
}
