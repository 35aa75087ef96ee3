/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): how a representation is cut into segments. Only segment
 * templates (by number or by timeline) are known to the stand-in.
 */
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.C;

import java.util.List;

public abstract class SegmentBase {
    final RangedUri initialization;
    final long timescale;
    final long presentationTimeOffset;

    SegmentBase(RangedUri initialization, long timescale, long presentationTimeOffset) {
        this.initialization = initialization;
        this.timescale = timescale;
        this.presentationTimeOffset = presentationTimeOffset;
    }

    public static class SegmentTemplate extends SegmentBase {
        final int startNumber;
        final long duration;
        final List<SegmentTimelineElement> segmentTimeline;
        final UrlTemplate initializationTemplate;
        final UrlTemplate mediaTemplate;

        public SegmentTemplate(RangedUri initialization, long timescale, long presentationTimeOffset,
                               int startNumber, long duration, List<SegmentTimelineElement> segmentTimeline,
                               UrlTemplate initializationTemplate, UrlTemplate mediaTemplate) {
            super(initialization, timescale, presentationTimeOffset);
            this.startNumber = startNumber;
            this.duration = duration;
            this.segmentTimeline = segmentTimeline;
            this.initializationTemplate = initializationTemplate;
            this.mediaTemplate = mediaTemplate;
        }

        public int getFirstSegmentNum() {
            return startNumber;
        }

        /**
         * The segment's start in the period: its timeline start less the presentation time offset, or its number
         * times the segment duration.
         */
        public long getSegmentTimeUs(int sequenceNumber) {
            final long time = segmentTimeline != null
                    ? segmentTimeline.get(sequenceNumber - startNumber).startTime - presentationTimeOffset
                    : (sequenceNumber - startNumber) * duration;
            return scaleToUs(time);
        }

        /**
         * With no timeline this always gives the template's full segment duration; ExoPlayer's
         * version also takes the period duration and shortens the last segment so that it ends
         * with the period.
         */
        public long getSegmentDurationUs(int sequenceNumber) {
            return scaleToUs(segmentTimeline != null ? segmentTimeline.get(sequenceNumber - startNumber).duration
                    : duration);
        }

        public RangedUri getSegmentUrl(Representation representation, int sequenceNumber) {
            final long time = segmentTimeline != null ? segmentTimeline.get(sequenceNumber - startNumber).startTime
                    : (sequenceNumber - startNumber) * duration;
            return new RangedUri(mediaTemplate.buildUri(representation.format.id, sequenceNumber,
                    representation.format.bitrate, time), 0, C.LENGTH_UNSET);
        }

        private long scaleToUs(long time) {
            return time / timescale * 1_000_000 + time % timescale * 1_000_000 / timescale;
        }
    }

    public static class SegmentTimelineElement {
        final long startTime;
        final long duration;

        public SegmentTimelineElement(long startTime, long duration) {
            this.startTime = startTime;
            this.duration = duration;
        }
    }
}
