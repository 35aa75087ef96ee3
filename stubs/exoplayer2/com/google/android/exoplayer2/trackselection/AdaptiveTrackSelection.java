/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): starts on the highest bitrate that fits the bandwidth
 * estimate (or, without one, the maximum initial bitrate), else on the lowest. It does not adapt afterwards.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection implements TrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        private final DefaultBandwidthMeter bandwidthMeter;
        private final int maxInitialBitrate;
        private final float bandwidthFraction;

        /**
         * The three duration arguments are ignored here, while ExoPlayer's selection uses them to
         * decide when to switch quality during playback.
         */
        public Factory(DefaultBandwidthMeter bandwidthMeter, int maxInitialBitrate,
                       int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs,
                       int minDurationToRetainAfterDiscardMs, float bandwidthFraction) {
            this.bandwidthMeter = bandwidthMeter;
            this.maxInitialBitrate = maxInitialBitrate;
            this.bandwidthFraction = bandwidthFraction;
        }

        @Override
        public AdaptiveTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            final long estimate = bandwidthMeter.getBitrateEstimate();
            final long effectiveBitrate = estimate == DefaultBandwidthMeter.NO_ESTIMATE
                    ? maxInitialBitrate : (long) (estimate * bandwidthFraction);
            int fitting = -1;
            int lowest = -1;
            for (int track : tracks) {
                final int bitrate = group.getFormat(track).bitrate;
                if (bitrate <= effectiveBitrate && (fitting == -1 || bitrate > group.getFormat(fitting).bitrate)) {
                    fitting = track;
                }
                if (lowest == -1 || bitrate < group.getFormat(lowest).bitrate) {
                    lowest = track;
                }
            }
            return new AdaptiveTrackSelection(group, fitting != -1 ? fitting : lowest);
        }
    }

    private final TrackGroup group;
    private final int selectedIndex;

    private AdaptiveTrackSelection(TrackGroup group, int selectedIndex) {
        this.group = group;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public Format getSelectedFormat() {
        return group.getFormat(selectedIndex);
    }

    @Override
    public int getSelectedIndexInTrackGroup() {
        return selectedIndex;
    }

    @Override
    public int getSelectionReason() {
        // Always the initial reason here, as the choice never changes; ExoPlayer's selection
        // reports an adaptive reason after it switches.
        return C.SELECTION_REASON_INITIAL;
    }
}
