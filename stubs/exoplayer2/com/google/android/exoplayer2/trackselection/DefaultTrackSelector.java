/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): gives each renderer the first track group of its type,
 * offering the adaptive selection only the tracks within the maximum video size (all of them if none fits).
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.List;

public class DefaultTrackSelector {
    public static final class Parameters {
        public final int maxVideoWidth;
        public final int maxVideoHeight;

        private Parameters(int maxVideoWidth, int maxVideoHeight) {
            this.maxVideoWidth = maxVideoWidth;
            this.maxVideoHeight = maxVideoHeight;
        }

        public Parameters withMaxVideoSize(int maxVideoWidth, int maxVideoHeight) {
            return new Parameters(maxVideoWidth, maxVideoHeight);
        }
    }

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;
    private volatile Parameters parameters = new Parameters(Integer.MAX_VALUE, Integer.MAX_VALUE);

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public Parameters getParameters() {
        return parameters;
    }

    /**
     * Only stored here, so new limits apply at the next selectTracks call; ExoPlayer's selector
     * also invalidates the current selection.
     */
    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public TrackSelectionArray selectTracks(Renderer[] renderers, TrackGroupArray trackGroups) {
        final TrackSelection[] selections = new TrackSelection[renderers.length];
        for (int i = 0; i < renderers.length; i++) {
            for (int g = 0; g < trackGroups.length && selections[i] == null; g++) {
                final TrackGroup group = trackGroups.get(g);
                // Matches a group to a renderer by its first format's MIME type; ExoPlayer's
                // selector asks each renderer which formats it supports.
                if (group.length > 0
                        && MimeTypes.getTrackType(group.getFormat(0).containerMimeType) == renderers[i].getTrackType()) {
                    selections[i] = adaptiveTrackSelectionFactory.createTrackSelection(group,
                            tracksWithinSize(group, renderers[i].getTrackType() == C.TRACK_TYPE_VIDEO));
                }
            }
        }
        return new TrackSelectionArray(selections);
    }

    private int[] tracksWithinSize(TrackGroup group, boolean isVideo) {
        final Parameters limits = parameters;
        final List<Integer> fitting = new ArrayList<>();
        for (int track = 0; track < group.length; track++) {
            final Format format = group.getFormat(track);
            if (!isVideo || (format.width <= limits.maxVideoWidth && format.height <= limits.maxVideoHeight)) {
                fitting.add(track);
            }
        }
        final int[] tracks = new int[fitting.isEmpty() ? group.length : fitting.size()];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = fitting.isEmpty() ? i : fitting.get(i);
        }
        return tracks;
    }
}
