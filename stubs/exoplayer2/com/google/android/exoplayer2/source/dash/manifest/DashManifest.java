/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): a parsed DASH media presentation description. Times are in
 * milliseconds, C.TIME_UNSET where the manifest gives none.
 */
package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;

import java.util.List;

public class DashManifest {
    public final long availabilityStartTime;
    public final long duration;
    public final long minBufferTime;
    public final boolean dynamic;
    public final long minUpdatePeriod;
    public final long timeShiftBufferDepth;
    public final long suggestedPresentationDelay;
    public final long publishTimeMs;
    public final UtcTimingElement utcTiming;
    public final Uri location;
    private final List<Period> periods;

    public DashManifest(long availabilityStartTime, long duration, long minBufferTime, boolean dynamic,
                        long minUpdatePeriod, long timeShiftBufferDepth, long suggestedPresentationDelay,
                        long publishTimeMs, UtcTimingElement utcTiming, Uri location, List<Period> periods) {
        this.availabilityStartTime = availabilityStartTime;
        this.duration = duration;
        this.minBufferTime = minBufferTime;
        this.dynamic = dynamic;
        this.minUpdatePeriod = minUpdatePeriod;
        this.timeShiftBufferDepth = timeShiftBufferDepth;
        this.suggestedPresentationDelay = suggestedPresentationDelay;
        this.publishTimeMs = publishTimeMs;
        this.utcTiming = utcTiming;
        this.location = location;
        // A null period list is kept as null in this stub, so getPeriodCount throws
        // NullPointerException, while ExoPlayer's DashManifest puts an empty list in its place.
        this.periods = periods;
    }

    public final int getPeriodCount() {
        return periods.size();
    }

    public final Period getPeriod(int index) {
        return periods.get(index);
    }
}
