/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): the crypto type of framework DRM sessions.
 */
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
    /**
     * Wraps no MediaCrypto, unlike ExoPlayer's class.
     */
    private FrameworkMediaCrypto() {
    }
}
