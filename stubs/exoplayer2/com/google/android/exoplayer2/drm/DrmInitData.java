/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): DRM initialization data. The stand-in reads no protection
 * scheme data from manifests (nothing is decrypted), so it only names the type.
 */
package com.google.android.exoplayer2.drm;

public final class DrmInitData {
    public static final class SchemeData {
        private SchemeData() {
        }
    }

    /**
     * Private here, so nothing can build one; ExoPlayer's DrmInitData constructors are public.
     */
    private DrmInitData() {
    }
}
