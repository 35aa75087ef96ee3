/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): helpers the project and the stand-in call.
 */
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Util {
    private static final Pattern XS_DURATION = Pattern.compile(
            "^(-)?P(?:([0-9]+)Y)?(?:([0-9]+)M)?(?:([0-9]+)D)?(?:T(?:([0-9]+)H)?(?:([0-9]+)M)?(?:([0-9.]+)S)?)?$");

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * The content type named by a file name's extension.
     */
    public static int inferContentType(String fileName) {
        final String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (name.endsWith(".ism") || name.endsWith(".isml")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }

    public static int getDefaultBufferSize(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_AUDIO:
                return C.DEFAULT_AUDIO_BUFFER_SIZE;
            case C.TRACK_TYPE_VIDEO:
                return C.DEFAULT_VIDEO_BUFFER_SIZE;
            // Text, metadata and default track types, which ExoPlayer gives sizes for, throw here.
            default:
                throw new IllegalStateException("No buffer size for track type " + trackType);
        }
    }

    /**
     * An xs:dateTime in milliseconds since the epoch; a time without zone is UTC.
     */
    public static long parseXsDateTime(String value) {
        try {
            return OffsetDateTime.parse(value).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            return LocalDateTime.parse(value).toInstant(ZoneOffset.UTC).toEpochMilli();
        }
    }

    /**
     * An xs:duration in milliseconds (a year counts 365.25 days and a month a twelfth of that).
     */
    public static long parseXsDuration(String value) {
        final Matcher matcher = XS_DURATION.matcher(value);
        if (!matcher.matches()) {
            // ExoPlayer reads an unmatched value as a number of hours instead of throwing.
            throw new IllegalArgumentException("Not an xs:duration: " + value);
        }
        final double[] secondsPerField = {365.25 * 86400, 365.25 * 86400 / 12, 86400, 3600, 60, 1};
        double seconds = 0;
        for (int i = 0; i < secondsPerField.length; i++) {
            final String field = matcher.group(i + 2);
            if (field != null) {
                seconds += Double.parseDouble(field) * secondsPerField[i];
            }
        }
        final long durationMs = (long) (seconds * 1000);
        return matcher.group(1) != null ? -durationMs : durationMs;
    }

    /**
     * Opens the data source for the given spec, reads it to its end and closes it.
     */
    public static byte[] readToEnd(DataSource dataSource, DataSpec dataSpec) throws IOException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            dataSource.open(dataSpec);
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                output.write(buffer, 0, read);
            }
        } finally {
            dataSource.close();
        }
        return output.toByteArray();
    }

    private Util() {
    }
}
