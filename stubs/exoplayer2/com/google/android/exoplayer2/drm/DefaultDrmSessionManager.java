/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): opens a session, makes one key request through the
 * callback, hands the response to the media DRM and tells its listener, through its handler, that keys loaded or
 * what failed; a failure also goes back to the player.
 */
package com.google.android.exoplayer2.drm;

import android.media.MediaDrm;
import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

public class DefaultDrmSessionManager<T> implements DrmSessionManager<T> {
    public interface EventListener {
        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);

        void onDrmKeysRestored();

        void onDrmKeysRemoved();
    }

    private final UUID uuid;
    private final ExoMediaDrm<T> mediaDrm;
    private final MediaDrmCallback callback;
    private final HashMap<String, String> optionalKeyRequestParameters;
    private final Handler eventHandler;
    private final EventListener eventListener;

    public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
                                    HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
                                    EventListener eventListener) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public void acquireSession() throws Exception {
        try {
            final byte[] sessionId = mediaDrm.openSession();
            final ExoMediaDrm.KeyRequest request = mediaDrm.getKeyRequest(sessionId, null, null,
                    MediaDrm.KEY_TYPE_STREAMING, optionalKeyRequestParameters);
            mediaDrm.provideKeyResponse(sessionId, callback.executeKeyRequest(uuid, request));
            post(() -> eventListener.onDrmKeysLoaded());
        } catch (Exception e) {
            post(() -> eventListener.onDrmSessionManagerError(e));
            throw e;
        }
    }

    private void post(Runnable event) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(event);
        }
    }
}
