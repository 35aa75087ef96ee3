/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): makes a video and an audio renderer, which decode nothing,
 * and hands the player the DRM session manager to open before loading media.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

public class DefaultRenderersFactory {
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;

    public DefaultRenderersFactory(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        this.drmSessionManager = drmSessionManager;
    }

    Renderer[] createRenderers() {
        // Only video and audio, decoding nothing; the library also makes text and metadata
        // renderers.
        return new Renderer[]{() -> C.TRACK_TYPE_VIDEO, () -> C.TRACK_TYPE_AUDIO};
    }

    DrmSessionManager<FrameworkMediaCrypto> getDrmSessionManager() {
        return drmSessionManager;
    }
}
