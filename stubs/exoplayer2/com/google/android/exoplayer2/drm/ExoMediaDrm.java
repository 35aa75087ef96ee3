/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): the DRM sessions and key requests of a device.
 */
package com.google.android.exoplayer2.drm;

import java.util.HashMap;

public interface ExoMediaDrm<T> {
    interface KeyRequest {
        byte[] getData();

        String getDefaultUrl();
    }

    interface ProvisionRequest {
        byte[] getData();

        String getDefaultUrl();
    }

    /**
     * Declares no MediaDrmException, unlike ExoPlayer's openSession.
     */
    byte[] openSession();

    KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
                             HashMap<String, String> optionalParameters);

    byte[] provideKeyResponse(byte[] scope, byte[] response);
}
