/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): parses a DASH MPD (periods, adaptation sets,
 * representations, segment templates, UTC timing), calling the protected hooks that subclasses override.
 */
package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DashManifestParser implements ParsingLoadable.Parser<DashManifest> {

    @Override
    public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        // Number format and other runtime errors become an IOException here; ExoPlayer wraps only
        // XmlPullParserException, in a ParserException.
        try {
            final XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(inputStream, null);
            int eventType = xpp.next();
            while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
                eventType = xpp.next();
            }
            if (!isStartTag(xpp, "MPD")) {
                throw new IOException("Not a media presentation description: " + uri);
            }
            return parseMediaPresentationDescription(xpp, uri.toString());
        } catch (XmlPullParserException | RuntimeException e) {
            throw new IOException("Can't parse the media presentation description " + uri, e);
        }
    }

    /**
     * Takes the value attribute whatever the schemeIdUri, and leaves the element's children to the
     * caller's loop; ExoPlayer reads value only for the mp4protection scheme and consumes the
     * element up to its end tag.
     */
    protected Pair<String, DrmInitData.SchemeData> parseContentProtection(XmlPullParser xpp)
            throws XmlPullParserException, IOException {
        // Nothing is decrypted, so only the scheme type is kept, no scheme data.
        return Pair.create(xpp.getAttributeValue(null, "value"), null);
    }

    protected UtcTimingElement parseUtcTiming(XmlPullParser xpp) {
        return new UtcTimingElement(xpp.getAttributeValue(null, "schemeIdUri"), xpp.getAttributeValue(null, "value"));
    }

    protected SegmentBase.SegmentTemplate buildSegmentTemplate(RangedUri initialization, long timescale,
                                                               long presentationTimeOffset, int startNumber,
                                                               long duration,
                                                               List<SegmentBase.SegmentTimelineElement> timeline,
                                                               UrlTemplate mediaTemplate,
                                                               UrlTemplate initializationTemplate) {
        return new SegmentBase.SegmentTemplate(initialization, timescale, presentationTimeOffset, startNumber,
                duration, timeline, initializationTemplate, mediaTemplate);
    }

    protected DashManifest buildMediaPresentationDescription(long availabilityStartTime, long durationMs,
                                                             long minBufferTimeMs, boolean dynamic,
                                                             long minUpdateTimeMs, long timeShiftBufferDepthMs,
                                                             long suggestedPresentationDelayMs, long publishTimeMs,
                                                             UtcTimingElement utcTiming, Uri serviceLocation,
                                                             List<Period> periods) {
        return new DashManifest(availabilityStartTime, durationMs, minBufferTimeMs, dynamic, minUpdateTimeMs,
                timeShiftBufferDepthMs, suggestedPresentationDelayMs, publishTimeMs, utcTiming, serviceLocation,
                periods);
    }

    private DashManifest parseMediaPresentationDescription(XmlPullParser xpp, String baseUrl)
            throws XmlPullParserException, IOException {
        final long availabilityStartTime = parseDateTime(xpp, "availabilityStartTime", C.TIME_UNSET);
        final long durationMs = parseDuration(xpp, "mediaPresentationDuration", C.TIME_UNSET);
        final long minBufferTimeMs = parseDuration(xpp, "minBufferTime", C.TIME_UNSET);
        final boolean dynamic = "dynamic".equals(xpp.getAttributeValue(null, "type"));
        final long minUpdateTimeMs = parseDuration(xpp, "minimumUpdatePeriod", C.TIME_UNSET);
        final long timeShiftBufferDepthMs = parseDuration(xpp, "timeShiftBufferDepth", C.TIME_UNSET);
        final long suggestedPresentationDelayMs = parseDuration(xpp, "suggestedPresentationDelay", C.TIME_UNSET);
        final long publishTimeMs = parseDateTime(xpp, "publishTime", C.TIME_UNSET);
        UtcTimingElement utcTiming = null;
        Uri location = null;
        final List<Period> periods = new ArrayList<>();
        do {
            xpp.next();
            // Every BaseURL resolves against the last here, at each level; ExoPlayer uses only the
            // first BaseURL at a level.
            if (isStartTag(xpp, "BaseURL")) {
                baseUrl = RangedUri.resolve(baseUrl, xpp.nextText().trim());
            } else if (isStartTag(xpp, "UTCTiming")) {
                utcTiming = parseUtcTiming(xpp);
            } else if (isStartTag(xpp, "Location")) {
                location = Uri.parse(xpp.nextText().trim());
            } else if (isStartTag(xpp, "Period")) {
                periods.add(parsePeriod(xpp, baseUrl));
            }
        } while (!isEndTag(xpp, "MPD"));
        return buildMediaPresentationDescription(availabilityStartTime, durationMs, minBufferTimeMs, dynamic,
                minUpdateTimeMs, timeShiftBufferDepthMs, suggestedPresentationDelayMs, publishTimeMs, utcTiming,
                location, periods);
    }

    private Period parsePeriod(XmlPullParser xpp, String baseUrl) throws XmlPullParserException, IOException {
        final String id = xpp.getAttributeValue(null, "id");
        // A period without a start attribute gets 0 here; ExoPlayer starts it where the previous
        // period ends.
        final long startMs = parseDuration(xpp, "start", 0);
        final List<AdaptationSet> adaptationSets = new ArrayList<>();
        do {
            xpp.next();
            if (isStartTag(xpp, "BaseURL")) {
                baseUrl = RangedUri.resolve(baseUrl, xpp.nextText().trim());
            } else if (isStartTag(xpp, "AdaptationSet")) {
                adaptationSets.add(parseAdaptationSet(xpp, baseUrl));
            }
        } while (!isEndTag(xpp, "Period"));
        return new Period(id, startMs, adaptationSets);
    }

    private AdaptationSet parseAdaptationSet(XmlPullParser xpp, String baseUrl)
            throws XmlPullParserException, IOException {
        final int id = parseInt(xpp, "id", -1);
        final String mimeType = xpp.getAttributeValue(null, "mimeType");
        final String codecs = xpp.getAttributeValue(null, "codecs");
        SegmentBase.SegmentTemplate segmentTemplate = null;
        final List<Representation> representations = new ArrayList<>();
        do {
            xpp.next();
            if (isStartTag(xpp, "BaseURL")) {
                baseUrl = RangedUri.resolve(baseUrl, xpp.nextText().trim());
            } else if (isStartTag(xpp, "ContentProtection")) {
                // The result is dropped, so formats carry no DRM init data, unlike ExoPlayer,
                // which attaches it to each representation's format.
                parseContentProtection(xpp);
            } else if (isStartTag(xpp, "SegmentTemplate")) {
                segmentTemplate = parseSegmentTemplate(xpp, segmentTemplate);
            } else if (isStartTag(xpp, "Representation")) {
                representations.add(parseRepresentation(xpp, baseUrl, mimeType, codecs, segmentTemplate));
            }
        } while (!isEndTag(xpp, "AdaptationSet"));
        // Only the first representation's container MIME type decides; ExoPlayer also weighs the
        // contentType attribute and the sample type derived from codecs.
        final int type = representations.isEmpty() ? C.TRACK_TYPE_UNKNOWN
                : MimeTypes.getTrackType(representations.get(0).format.containerMimeType);
        return new AdaptationSet(id, type, representations);
    }

    private Representation parseRepresentation(XmlPullParser xpp, String baseUrl, String adaptationSetMimeType,
                                               String adaptationSetCodecs,
                                               SegmentBase.SegmentTemplate adaptationSetTemplate)
            throws XmlPullParserException, IOException {
        final String id = xpp.getAttributeValue(null, "id");
        final int bandwidth = parseInt(xpp, "bandwidth", Format.NO_VALUE);
        final int width = parseInt(xpp, "width", Format.NO_VALUE);
        final int height = parseInt(xpp, "height", Format.NO_VALUE);
        final String mimeType = parseString(xpp, "mimeType", adaptationSetMimeType);
        final String codecs = parseString(xpp, "codecs", adaptationSetCodecs);
        // Stays the adaptation set's template or null: SegmentBase and SegmentList elements, which
        // ExoPlayer parses, are passed over here.
        SegmentBase segmentBase = adaptationSetTemplate;
        do {
            xpp.next();
            if (isStartTag(xpp, "BaseURL")) {
                baseUrl = RangedUri.resolve(baseUrl, xpp.nextText().trim());
            } else if (isStartTag(xpp, "ContentProtection")) {
                parseContentProtection(xpp);
            } else if (isStartTag(xpp, "SegmentTemplate")) {
                segmentBase = parseSegmentTemplate(xpp, adaptationSetTemplate);
            }
        } while (!isEndTag(xpp, "Representation"));
        return new Representation(Format.createContainerFormat(id, mimeType, codecs, bandwidth, width, height),
                baseUrl, segmentBase);
    }

    /**
     * A representation's template inherits what it leaves out from its adaptation set's template.
     */
    private SegmentBase.SegmentTemplate parseSegmentTemplate(XmlPullParser xpp, SegmentBase.SegmentTemplate parent)
            throws XmlPullParserException, IOException {
        final long timescale = parseLong(xpp, "timescale", parent != null ? parent.timescale : 1);
        final long presentationTimeOffset = parseLong(xpp, "presentationTimeOffset",
                parent != null ? parent.presentationTimeOffset : 0);
        final long duration = parseLong(xpp, "duration", parent != null ? parent.duration : C.TIME_UNSET);
        final int startNumber = parseInt(xpp, "startNumber", parent != null ? parent.startNumber : 1);
        final UrlTemplate mediaTemplate = parseUrlTemplate(xpp, "media", parent != null ? parent.mediaTemplate : null);
        final UrlTemplate initializationTemplate = parseUrlTemplate(xpp, "initialization",
                parent != null ? parent.initializationTemplate : null);
        RangedUri initialization = parent != null ? parent.initialization : null;
        List<SegmentBase.SegmentTimelineElement> timeline = parent != null ? parent.segmentTimeline : null;
        do {
            xpp.next();
            if (isStartTag(xpp, "Initialization")) {
                // The range attribute is ignored, so the whole sourceURL is used; ExoPlayer reads
                // its byte range.
                initialization = new RangedUri(xpp.getAttributeValue(null, "sourceURL"), 0, C.LENGTH_UNSET);
            } else if (isStartTag(xpp, "SegmentTimeline")) {
                timeline = parseSegmentTimeline(xpp);
            }
        } while (!isEndTag(xpp, "SegmentTemplate"));
        return buildSegmentTemplate(initialization, timescale, presentationTimeOffset, startNumber, duration,
                timeline, mediaTemplate, initializationTemplate);
    }

    private List<SegmentBase.SegmentTimelineElement> parseSegmentTimeline(XmlPullParser xpp)
            throws XmlPullParserException, IOException {
        final List<SegmentBase.SegmentTimelineElement> timeline = new ArrayList<>();
        long elapsedTime = 0;
        do {
            xpp.next();
            if (isStartTag(xpp, "S")) {
                elapsedTime = parseLong(xpp, "t", elapsedTime);
                final long duration = parseLong(xpp, "d", C.TIME_UNSET);
                final int count = 1 + parseInt(xpp, "r", 0);
                for (int i = 0; i < count; i++) {
                    timeline.add(new SegmentBase.SegmentTimelineElement(elapsedTime, duration));
                    elapsedTime += duration;
                }
            }
        } while (!isEndTag(xpp, "SegmentTimeline"));
        return timeline;
    }

    private static boolean isStartTag(XmlPullParser xpp, String name) throws XmlPullParserException {
        return xpp.getEventType() == XmlPullParser.START_TAG && name.equals(xpp.getName());
    }

    private static boolean isEndTag(XmlPullParser xpp, String name) throws XmlPullParserException {
        return xpp.getEventType() == XmlPullParser.END_TAG && name.equals(xpp.getName());
    }

    private static String parseString(XmlPullParser xpp, String name, String defaultValue) {
        final String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : value;
    }

    private static long parseLong(XmlPullParser xpp, String name, long defaultValue) {
        final String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    private static int parseInt(XmlPullParser xpp, String name, int defaultValue) {
        final String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    private static long parseDuration(XmlPullParser xpp, String name, long defaultValue) {
        final String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Util.parseXsDuration(value);
    }

    private static long parseDateTime(XmlPullParser xpp, String name, long defaultValue) {
        final String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Util.parseXsDateTime(value);
    }

    private static UrlTemplate parseUrlTemplate(XmlPullParser xpp, String name, UrlTemplate defaultValue) {
        final String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : UrlTemplate.compile(value);
    }
}
