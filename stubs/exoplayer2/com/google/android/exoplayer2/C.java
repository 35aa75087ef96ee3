/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): the constants this project and the stand-in use.
 */
package com.google.android.exoplayer2;

import java.util.UUID;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int LENGTH_UNSET = -1;
    public static final int RESULT_END_OF_INPUT = -1;

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    public static final int DATA_TYPE_MEDIA = 1;
    public static final int DATA_TYPE_MANIFEST = 4;

    public static final int TRACK_TYPE_UNKNOWN = -1;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;

    public static final int SELECTION_REASON_UNKNOWN = 0;
    public static final int SELECTION_REASON_INITIAL = 1;

    public static final int DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024;
    public static final int DEFAULT_AUDIO_BUFFER_SIZE = 54 * DEFAULT_BUFFER_SEGMENT_SIZE;
    public static final int DEFAULT_VIDEO_BUFFER_SIZE = 200 * DEFAULT_BUFFER_SEGMENT_SIZE;

    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    public static long usToMs(long timeUs) {
        // Only TIME_UNSET passes through unchanged in this stub, while ExoPlayer's usToMs also
        // passes C.TIME_END_OF_SOURCE (Long.MIN_VALUE) through instead of dividing it by 1000.
        return timeUs == TIME_UNSET ? TIME_UNSET : timeUs / 1000;
    }

    private C() {
    }
}
