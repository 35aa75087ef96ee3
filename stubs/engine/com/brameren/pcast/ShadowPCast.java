/*
 * Engine stand-in for PCast: sessions against the in-memory platform (EnginePlatform), online state
 * from the device's network (NetworkConnectionStatus), and the engine's log.
 */
package com.brameren.pcast;

import com.brameren.common.RequestStatus;
import com.brameren.network.NetworkConnectionType;
import com.brameren.os.event.android.ShadowNetworkConnectionStatus;
import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.util.HashMap;
import java.util.Map;

@Implements(PCast.class)
public class ShadowPCast {
    private static final Map<Long, ShadowPCast> networkOwners = new HashMap<>();

    @RealObject
    protected PCast realPCast;

    /** The service endpoints that the PCast was created with, or null. */
    String serviceEndpoints;
    private boolean initialized;
    private boolean shutdown;
    private EnginePlatform.Session session;
    private boolean online;
    private PCast.OnlineCallback onlineCallback;
    private PCast.OfflineCallback offlineCallback;
    private Object networkConnectionStatus;

    public static ShadowPCast of(PCast pcast) {
        return (ShadowPCast) Shadow.extract(pcast);
    }

    /** The platform session of a started PCast, or null. */
    public synchronized EnginePlatform.Session session() {
        return session;
    }

    public synchronized boolean isOnline() {
        return online;
    }

    @Implementation
    protected synchronized String getSessionIdNative() {
        return session == null ? null : session.id;
    }

    @Implementation
    protected synchronized void initializeNative(PCastInitializeOptions options) {
        initialized = true;
        shutdown = false;
    }

    @Implementation
    protected void startNative(String token, final PCast.AuthenticationCallback authenticationCallback,
                               final PCast.OnlineCallback onlineCallback, final PCast.OfflineCallback offlineCallback) {
        final EnginePlatform.Token issued = EnginePlatform.read(token);
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                if (issued == null || issued.kind != EnginePlatform.Token.Kind.AUTHENTICATION) {
                    authenticationCallback.onEvent(realPCast, RequestStatus.UNAUTHORIZED, "unauthorized");
                    return;
                }
                startSession(issued.applicationId, authenticationCallback, onlineCallback, offlineCallback);
            }
        });
    }

    /** Opens a session of the application; runs on the main looper. */
    protected void startSession(String applicationId, PCast.AuthenticationCallback authenticationCallback,
                                PCast.OnlineCallback onlineCallback, PCast.OfflineCallback offlineCallback) {
        final long handle = EnginePlatform.newHandle();
        synchronized (this) {
            if (!initialized || shutdown) {
                authenticationCallback.onEvent(realPCast, RequestStatus.NOT_INITIALIZED, "not-initialized");
                return;
            }
            session = EnginePlatform.openSession(applicationId);
            this.onlineCallback = onlineCallback;
            this.offlineCallback = offlineCallback;
            synchronized (networkOwners) {
                networkOwners.put(handle, this);
            }
        }
        authenticationCallback.onEvent(realPCast, RequestStatus.OK, "ok");
        final Object status = ShadowNetworkConnectionStatus.watch(handle);
        synchronized (this) {
            networkConnectionStatus = status;
        }
    }

    /** The device's network changed for the NetworkConnectionStatus with this handle. */
    public static void networkConnectionTypeChanged(long handle, NetworkConnectionType type) {
        final ShadowPCast owner;
        synchronized (networkOwners) {
            owner = networkOwners.get(handle);
        }
        if (owner != null) {
            owner.setOnline(type != NetworkConnectionType.NOT_CONNECTED);
        }
    }

    private void setOnline(final boolean nowOnline) {
        synchronized (this) {
            if (session == null || session.ended || online == nowOnline) {
                return;
            }
            online = nowOnline;
        }
        notifyOnline(nowOnline);
    }

    private void notifyOnline(final boolean nowOnline) {
        final PCast.OnlineCallback onCallback = onlineCallback;
        final PCast.OfflineCallback offCallback = offlineCallback;
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                if (nowOnline && onCallback != null) {
                    onCallback.onEvent(realPCast);
                } else if (!nowOnline && offCallback != null) {
                    offCallback.onEvent(realPCast);
                }
            }
        });
    }

    @Implementation
    protected void stopNative() {
        final EnginePlatform.Session ended;
        final boolean wasOnline;
        synchronized (this) {
            ended = session;
            wasOnline = online;
            online = false;
            synchronized (networkOwners) {
                networkOwners.values().remove(this);
            }
            networkConnectionStatus = null;
        }
        if (ended != null) {
            EnginePlatform.endSession(ended);
        }
        if (wasOnline) {
            notifyOnline(false);
        }
    }

    @Implementation
    protected synchronized void shutdownNative() {
        shutdown = true;
    }

    @Implementation
    protected void collectLogMessagesNative(final PCast.LogMessageCollectionCallback callback) {
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                callback.onEvent(realPCast, RequestStatus.OK, EnginePlatform.logText());
            }
        });
    }

    // ---- media: the capture and media stand-in is in ShadowUserMediaStream, ShadowMediaStream,
    // ShadowPublisher and ShadowRenderer ----

    @Implementation
    protected void enumerateSourceDevicesNative(final PCast.EnumerateSourceDevicesCallback callback,
                                                final MediaType optionalMediaType) {
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                callback.onEvent(realPCast, ShadowUserMediaStream.devices(optionalMediaType));
            }
        });
    }

    @Implementation
    protected void getUserMediaNative(final UserMediaOptions userMediaOptions, final PCast.UserMediaCallback callback) {
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                final UserMediaStream stream = ShadowUserMediaStream.capture(userMediaOptions);
                callback.onEvent(realPCast, stream == null ? RequestStatus.FAILED : RequestStatus.OK, stream);
            }
        });
    }

    @Implementation
    protected void publishNative(String streamToken, MediaStream mediaStreamToPublish, PCast.PublishCallback callback,
                                 String[] extraTags) {
        publish(streamToken, mediaStreamToPublish, extraTags, null, callback);
    }

    /**
     * Publishes the media as a live stream of this PCast's session, with tags and capabilities (the express layer's
     * entry); the token must be a stream token issued for this session.
     */
    public void publish(String streamToken, final MediaStream media, final String[] tags, final String[] capabilities,
                        final PCast.PublishCallback callback) {
        final EnginePlatform.Token token = EnginePlatform.read(streamToken);
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                final EnginePlatform.Session current = session();
                if (current == null || current.ended) {
                    callback.onEvent(realPCast, RequestStatus.NOT_STARTED, null);
                } else if (token == null || token.kind != EnginePlatform.Token.Kind.STREAM || !current.id.equals(token.id)) {
                    callback.onEvent(realPCast, RequestStatus.UNAUTHORIZED, null);
                } else {
                    callback.onEvent(realPCast, RequestStatus.OK,
                            ShadowPublisher.create(current, EnginePlatform.addStream(current, tags, capabilities, media)));
                }
            }
        });
    }

    @Implementation
    protected void subscribeNative(String streamToken, final PCast.SubscribeCallback subscribeCallback) {
        final EnginePlatform.Token token = EnginePlatform.read(streamToken);
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                final EnginePlatform.Session current = session();
                final EnginePlatform.LiveStream live = token == null ? null : EnginePlatform.liveStream(token.id);
                if (current == null || current.ended) {
                    subscribeCallback.onEvent(realPCast, RequestStatus.NOT_STARTED, null);
                } else if (token == null || token.kind != EnginePlatform.Token.Kind.STREAM) {
                    subscribeCallback.onEvent(realPCast, RequestStatus.UNAUTHORIZED, null);
                } else if (live == null) {
                    subscribeCallback.onEvent(realPCast, RequestStatus.NO_STREAM_PLAYING, null);
                } else {
                    subscribeCallback.onEvent(realPCast, RequestStatus.OK, ShadowMediaStream.subscribe(live));
                }
            }
        });
    }
}
