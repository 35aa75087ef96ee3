/*
 * Customizes DASH manifest parsing for this live setup. ContentProtection elements are dropped,
 * since DRM comes from DrmUtilities. http-head UTC timing is replaced by direct timing obtained
 * through blocking HTTP requests during parsing, with earlier results kept as fallbacks. A zero
 * presentationTimeOffset is replaced by the segment duration. The manifest's real availability
 * start time is sent to the LatencyAdjuster before being shifted back, and the suggested
 * presentation delay is fixed.
 */
package com.brameren.media.android.exoplayer2.dashdrm;

import android.net.Uri;
import android.os.Message;
import android.util.Pair;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.RangedUri;
import com.google.android.exoplayer2.source.dash.manifest.SegmentBase;
import com.google.android.exoplayer2.source.dash.manifest.UrlTemplate;
import com.google.android.exoplayer2.source.dash.manifest.UtcTimingElement;
import com.google.android.exoplayer2.util.Util;
import com.brameren.environment.Logger;
import com.brameren.system.Utilities;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * {@link DashManifestParser} subclass adding/replacing elements in DASH manifest on the fly.
 */
final class PhenixManifestParser extends DashManifestParser {
    private static final String TAG = PhenixManifestParser.class.getSimpleName();

    /**
     * SimpleDateFormat is not thread-safe and this instance is static, so every format call
     * synchronizes on it.
     */
    private static final SimpleDateFormat DASH_UTC_DIRECT_TIME_FORMAT;

    /**
     * Combined with the workaround shift, 8,000 + 20,000 gives a suggested presentation delay of
     * 28,000 ms.
     */
    private static final long REAL_SUGGESTED_PRESENTATION_DELAY_MS = 8_000;

    static {
        // Second precision only; the HTTP Date header carries no milliseconds either.
        DASH_UTC_DIRECT_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
                Locale.ROOT);
        DASH_UTC_DIRECT_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Shift subtracted from availabilityStartTime and added to the suggested presentation delay
     */
    private static final int TIME_SHIFT_EXO_WORKAROUND_MS = 20_000;

    /**
     * Every timing element returned normally is appended. A failed sync removes and returns the
     * most recent one, so successive failures step back through history until the deque is empty.
     */
    private final Deque<UtcTimingElement> parsedUtcElements = new LinkedList<>();
    private final LatencyAdjuster latencyAdjuster;

    PhenixManifestParser(LatencyAdjuster latencyAdjuster) {
        this.latencyAdjuster = Utilities.requireNonNull(latencyAdjuster);
    }

    @Override
    protected Pair<String, DrmInitData.SchemeData> parseContentProtection(XmlPullParser parser) throws XmlPullParserException, IOException {
        Logger.debug(TAG, "Ignoring ContentProtection from DASH manifest");
        // Both halves are null, so no scheme data reaches the base parser from the manifest.
        return new Pair(null, null);
    }

    @Override
    protected UtcTimingElement parseUtcTiming(XmlPullParser xpp) {
        final UtcTimingElement utcTimingElement = super.parseUtcTiming(xpp);
        if (Util.areEqual(utcTimingElement.schemeIdUri, "urn:mpeg:dash:utc:http-head:2012")
                || Util.areEqual(utcTimingElement.schemeIdUri, "urn:mpeg:dash:utc:http-head:2014")) {
            try {
                // Timed only for the log line; the HTTP round trips block the manifest-loading
                // thread.
                final long startTime = System.currentTimeMillis();
                final UtcTimingElement safeUtcTimingElement = convertUtcTimingHttpHeadToDirect(utcTimingElement);
                final long timeToSync = System.currentTimeMillis() - startTime;
                Logger.debug(TAG, "convertUtcTimingHttpHeadToDirect took [" + timeToSync + " ms]");
                parsedUtcElements.add(safeUtcTimingElement);
                return safeUtcTimingElement;
            } catch (IOException e) {
                // Example: after successes A then B, a first failure returns B, a second returns
                // A, and a third returns the unconverted http-head element.
                final UtcTimingElement utcTimingElementAlt = parsedUtcElements.pollLast();
                Logger.warn(TAG, String.format("Can't sync time with [%s]. Will be replaced by [%s]",
                        utcTimingElement, utcTimingElementAlt));
                return utcTimingElementAlt == null ? utcTimingElement : utcTimingElementAlt;
            }
        } else {
            // Non-http-head schemes are also stored, so they can serve as fallbacks for later
            // failed syncs.
            parsedUtcElements.add(utcTimingElement);
            return utcTimingElement;
        }
    }

    /**
     * A SegmentTemplate without presentationTimeOffset (value 0) gets the segment duration as its offset.
     */
    @Override
    protected SegmentBase.SegmentTemplate buildSegmentTemplate(RangedUri initialization,
                                                               long timescale,
                                                               long presentationTimeOffset,
                                                               int startNumber,
                                                               long duration,
                                                               List<SegmentBase.SegmentTimelineElement> timeline, UrlTemplate mediaTemplate, UrlTemplate initializationTemplate) {
        // Zero is treated as absent, so an explicit 0 is replaced as well. Both values are in
        // timescale units; for example, duration 90000 at timescale 90000 sets the offset to one
        // segment of 1 s.
        if (presentationTimeOffset == 0L) {
            Logger.debug(TAG, String.format("Segment presentationTimeOffset corrected: [%s] -> [%s]",
                    presentationTimeOffset, duration));
            presentationTimeOffset = duration;
        }
        return super.buildSegmentTemplate(
                initialization,
                timescale,
                presentationTimeOffset,
                startNumber,
                duration,
                timeline,
                mediaTemplate,
                initializationTemplate);
    }

    @Override
    protected DashManifest buildMediaPresentationDescription(long availabilityStartTime,
                                                             long durationMs,
                                                             long minBufferTimeMs,
                                                             boolean dynamic,
                                                             long minUpdateTimeMs,
                                                             long timeShiftBufferDepthMs,
                                                             long suggestedPresentationDelayMs,
                                                             long publishTimeMs,
                                                             UtcTimingElement utcTiming,
                                                             Uri serviceLocation,
                                                             List<Period> periods) {

        // Sent before the shift, so the adjuster computes latency from the manifest's real value.
        // Each manifest refresh sends it again.
        latencyAdjuster.sendMessage(
                Message.obtain(latencyAdjuster, LatencyAdjuster.MSG_AVAILABILITY_START_TIME, availabilityStartTime));
        // Example: a real start of 1,000,000 ms is passed on as 980,000. Together with the delay
        // rise to 28,000 ms, the live edge target moves by the same 20 s.
        availabilityStartTime -= TIME_SHIFT_EXO_WORKAROUND_MS;
        // The manifest's suggested presentation delay is replaced by a fixed one, widened by the same shift
        suggestedPresentationDelayMs = REAL_SUGGESTED_PRESENTATION_DELAY_MS + TIME_SHIFT_EXO_WORKAROUND_MS;
        Logger.debug(TAG, "Dash manifest availabilityStartTimeMs and SPT shifted to be played in Exo.");
        return super.buildMediaPresentationDescription(
                availabilityStartTime,
                durationMs,
                minBufferTimeMs,
                dynamic,
                minUpdateTimeMs,
                timeShiftBufferDepthMs,
                suggestedPresentationDelayMs,
                publishTimeMs,
                utcTiming,
                serviceLocation,
                periods);
    }

    /**
     * The value holds whitespace-separated URLs tried in order; the first response with a Date
     * header wins. A missing header makes getDate return 0, which counts as a failure. If every
     * URL fails, an IOException reaches parseUtcTiming's fallback.
     */
    private static UtcTimingElement convertUtcTimingHttpHeadToDirect(UtcTimingElement utcTimingElement) throws IOException {
        for (String url : utcTimingElement.value.trim().split("\\s+")) {
            try {
                Logger.debug(TAG, "Requesting time from [" + url + "]");
                final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.connect();
                final long timeServer = connection.getDate();
                connection.disconnect();
                if (timeServer == 0) {
                    throw new IOException("No Date header from [" + url + "]");
                }
                final String responseXmlTime;
                synchronized (DASH_UTC_DIRECT_TIME_FORMAT) {
                    responseXmlTime = DASH_UTC_DIRECT_TIME_FORMAT.format(timeServer);
                }
                Logger.debug(TAG, "Server time is [" + responseXmlTime + "]");
                return new UtcTimingElement("urn:mpeg:dash:utc:direct:2014", responseXmlTime);
            } catch (IOException e) {
                Logger.warn(TAG, "Can't retrieve http-head time from [" + url + "]");
            }
        }
        throw new IOException("Cant connect to any of " + utcTimingElement.value);
    }
}
