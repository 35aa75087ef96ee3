/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): opens the DRM session that playback needs.
 */
package com.google.android.exoplayer2.drm;

/**
 * ExoPlayer's acquireSession takes a Looper and DrmInitData and returns a DrmSession.
 */
public interface DrmSessionManager<T> {
    /**
     * Opens a session and loads its keys; called by the player on its loading thread before media loads. Throws what
     * failed, and the player fails playback with it.
     */
    void acquireSession() throws Exception;
}
