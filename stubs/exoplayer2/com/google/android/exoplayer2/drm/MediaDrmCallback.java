/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): carries provision and key requests to their servers.
 */
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public interface MediaDrmCallback {
    byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception;

    byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception;
}
