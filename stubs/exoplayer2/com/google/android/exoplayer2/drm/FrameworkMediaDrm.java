/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): the device's Widevine DRM. Each session's key request carries
 * the session id; a key response is taken as it comes, since nothing is decrypted.
 */
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.C;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {
    private int sessionCount;

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        // Only Widevine passes here; ExoPlayer accepts any scheme the device's MediaDrm supports.
        if (!C.WIDEVINE_UUID.equals(uuid)) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }
        return new FrameworkMediaDrm();
    }

    private FrameworkMediaDrm() {
    }

    @Override
    public synchronized byte[] openSession() {
        return ("session-" + (++sessionCount)).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
                                    HashMap<String, String> optionalParameters) {
        // The init data, or else the scope, goes out as is, not a license challenge built by the
        // device.
        final byte[] data = init != null ? init : scope;
        return new KeyRequest() {
            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getDefaultUrl() {
                return "";
            }
        };
    }

    @Override
    public byte[] provideKeyResponse(byte[] scope, byte[] response) {
        return null;
    }
}
