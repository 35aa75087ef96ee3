/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): the track type a MIME type names.
 */
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;

public final class MimeTypes {
    public static int getTrackType(String mimeType) {
        if (mimeType == null) {
            return C.TRACK_TYPE_UNKNOWN;
        } else if (mimeType.startsWith("video/")) {
            return C.TRACK_TYPE_VIDEO;
        } else if (mimeType.startsWith("audio/")) {
            return C.TRACK_TYPE_AUDIO;
        }
        // Unlike ExoPlayer, text types also give unknown here.
        return C.TRACK_TYPE_UNKNOWN;
    }

    private MimeTypes() {
    }
}
