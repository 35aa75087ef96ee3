/*
 * Wraps another MediaDrmCallback. Provision requests pass through untouched, and key responses are
 * unwrapped from JSON and Base64 before the DRM sees them.
 */
package com.brameren.media.android.exoplayer2.dashdrm;

import android.util.Base64;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.brameren.system.Utilities;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The license server answers key requests with JSON, {"license": "&lt;base64 license&gt;"}; this callback hands the
 * decoded license to the DRM instead of the raw answer. Provision requests pass through unchanged.
 */
final class JsonExpectedMediaDrmCallback implements MediaDrmCallback {

    private static final String LICENSE_FIELD = "license";

    private final MediaDrmCallback callback;

    JsonExpectedMediaDrmCallback(MediaDrmCallback callback) {
        // A null delegate fails here rather than later, on the first request.
        this.callback = Utilities.requireNonNull(callback);
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        return callback.executeProvisionRequest(uuid, request);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        // The delegate's raw answer is read as UTF-8 JSON. getString throws a JSONException when
        // the "license" field is missing, and Base64.decode throws an IllegalArgumentException on
        // bad Base64. For example, {"license":"AAEC"} yields the three bytes 0x00 0x01 0x02.
        final byte[] response = callback.executeKeyRequest(uuid, request);
        final JSONObject json = new JSONObject(new String(response, StandardCharsets.UTF_8));
        return Base64.decode(json.getString(LICENSE_FIELD), Base64.DEFAULT);
    }
}
