package com.brameren.pcast;

import com.brameren.common.RequestStatus;
import com.brameren.environment.JavaObject;
import com.brameren.environment.Logger;

/**
 * PCast is the main entry point for all operations with the PhenixPlatform.
 * A PCast is tied to an authentication token. A new instance is required
 * for each authentication token.
 *
 */
@SuppressWarnings("all")
public class PCast extends JavaObject {
    private static final String TAG = PCast.class.getSimpleName();

    /**
     * Get session id
     */
    public final String getSessionId() {
        // Every public method throws if closed before reaching native code.
        this.throwIfClosed();
        return this.getSessionIdNative();
    }

    /**
     * Initialize the PCast, before start
     * @param userProps optional PCast initialize properties
     */
    public final void initialize(PCastInitializeOptions userProps) {
        this.throwIfClosed();
        this.initializeNative(userProps);
    }

    /**
     * Initialize the PCast, before start. Initialize with default properties.
     */
    public final void initialize() {
        this.throwIfClosed();
        // Null options mean defaults; the closure check runs again in the overload.
        this.initialize(null);
    }

    /**
     * Shutdown the PCast, to be called after stop()
     */
    public final void shutdown() {
        // Called after stop().
        this.throwIfClosed();
        this.shutdownNative();
    }

    /**
     * Authentication callback interface
     *
     */
    @SuppressWarnings("all")
    public interface AuthenticationCallback {

        /**
         * Authentication callback method
         * @param pcast the requesting pcast
         * @param status if request was successful then status code is OK otherwise BAD_TOKEN
         * @param reason reason for the status code
         */
        void onEvent(PCast pcast, RequestStatus status, String reason);

    }

    /**
     * PCast online callback interface
     *
     */
    @SuppressWarnings("all")
    public interface OnlineCallback {

        /**
         * Online callback method. After Online call is received, action may commence.
         * @param pcast the PCast
         */
        void onEvent(PCast pcast);

    }

    /**
     * PCast offline callback interface
     *
     */
    @SuppressWarnings("all")
    public interface OfflineCallback {

        /**
         * Offline callback method. After Offline call is received, PCast user should
         * stop all publisher, subscribe and other actions for this PCast. PCast will
         * rejoin this session and wait for the online event.
         * @param pcast the PCast
         */
        void onEvent(PCast pcast);

    }

    /**
     * Start the pcast. This may fail to handshake, hence a callback.
     * 
     * @param authToken your authentication token
     * @param authenticationCallback callback before you can use PCast
     * @param onlineCallback optional callback for PCast goes online
     * @param offlineCallback optional callback for PCast goes offline
     */
    public final void start(String authToken, AuthenticationCallback authenticationCallback, OnlineCallback onlineCallback, OfflineCallback offlineCallback) {
        this.throwIfClosed();
        // A null callback throws, because there would be no way to report a failure through it.
        if (authenticationCallback == null) {
            Logger.error(TAG, "PCast.start() called with null authenticationCallback");
            throw new IllegalArgumentException("PCast.start() called with null authenticationCallback");
        }
        // A null token is reported through the callback as BAD_REQUEST with a null reason. This
        // happens synchronously on the caller's thread, and the native start is never called.
        if (authToken == null) {
            Logger.warn(TAG, "PCast.start(): authenticationToken is null, returning status BAD_REQUEST");
            authenticationCallback.onEvent(this, RequestStatus.BAD_REQUEST, null);
            return;
        }
        // The online and offline callbacks may be null and are passed through as given.
        this.startNative(authToken, authenticationCallback, onlineCallback, offlineCallback);
    }

    /**
     * Stop the pcast. You must call stop if you have called start!
     */
    public final void stop() {
        this.throwIfClosed();
        // Required after any start() call.
        this.stopNative();
    }

    /**
     * Enumerate source devices callback interface
     * Used to provide the list of source devices
     *
     */
    @SuppressWarnings("all")
    public interface EnumerateSourceDevicesCallback {

        /**
         * Enumerate source devices callback method
         * @param pcast the requesting pcast
         * @param devices list of available source devices
         */
        void onEvent(PCast pcast, SourceDeviceInfo[] devices);

    }

    /**
     * Enumerate local source devices of type audio, video or any, i.e. list of API accessible
     * source devices.
     * 
     * @param callback callback with list of source devices
     * @param optionalFilter filter parameter for one of audio, video, etc source devices available
     */
    public final void enumerateSourceDevices(EnumerateSourceDevicesCallback callback, MediaType optionalFilter) {
        this.throwIfClosed();
        // optionalFilter is passed through unchecked.
        this.enumerateSourceDevicesNative(callback, optionalFilter);
    }

    /**
     * Request user media callback interface
     * Used to provide the new UserMediaStream
     *
     */
    @SuppressWarnings("all")
    public interface UserMediaCallback {

        /**
         * Request user media callback method
         * @param pcast the requesting pcast
         * @param status request status
         * @param stream new user media stream
         */
        void onEvent(PCast pcast, RequestStatus status, UserMediaStream stream);

    }

    /**
     * Request a user media stream from a local source device.
     * 
     * @param userMediaOptions options for source
     * @param callback callback with new user media stream
     */
    public void getUserMedia(UserMediaOptions userMediaOptions, UserMediaCallback callback) {
        // Not final, unlike the other operations, so subclasses may override it.
        this.throwIfClosed();
        // Same order as start(): a null callback throws; null options are reported as BAD_REQUEST
        // synchronously.
        if (callback == null) {
            Logger.error(TAG, "PCast.getUserMedia() called with null callback");
            throw new IllegalArgumentException("PCast.getUserMedia() called with null callback");
        }
        if (userMediaOptions == null) {
            Logger.warn(TAG, "PCast.getUserMedia(): options is null, returning status BAD_REQUEST");
            callback.onEvent(this, RequestStatus.BAD_REQUEST, null);
            return;
        }
        this.getUserMediaNative(userMediaOptions, callback);
    }

    /**
     * Publish callback interface
     * Used to provide the new Publisher
     *
     */
    @SuppressWarnings("all")
    public interface PublishCallback {

        /**
         * Publish callback method
         * @param pcast the requesting pcast
         * @param status request status
         * @param publisher new publisher
         */
        void onEvent(PCast pcast, RequestStatus status, Publisher publisher);

    }

    /**
     * Offer user media stream for publication
     * 
     * @param streamToken stream token for publishing
     * @param mediaStreamToPublish stream to publish
     * @param callback callback with new publisher or null
     * @param tags optional tags to identify
     */
    public final void publish(String streamToken, MediaStream mediaStreamToPublish, PublishCallback callback, String[] tags) {
        this.throwIfClosed();
        // Checked in order callback, token, stream; only the first failure is reported, and only
        // once.
        if (callback == null) {
            Logger.error(TAG, "PCast.publish() called with null callback");
            throw new IllegalArgumentException("PCast.publish() called with null callback");
        }
        if (streamToken == null) {
            Logger.warn(TAG, "PCast.publish(): streamToken is null, returning status BAD_REQUEST");
            callback.onEvent(this, RequestStatus.BAD_REQUEST, null);
            return;
        }
        if (mediaStreamToPublish == null) {
            Logger.warn(TAG, "PCast.publish(): mediaStreamToPublish is null, returning status BAD_REQUEST");
            callback.onEvent(this, RequestStatus.BAD_REQUEST, null);
            return;
        }

        // tags may be null.
        this.publishNative(streamToken, mediaStreamToPublish, callback, tags);
    }

    /**
     * Offer user media stream for publication
     * 
     * @param streamToken stream token for publishing
     * @param mediaStreamToPublish stream to publish
     * @param callback callback with new publisher or null
     */
    public final void publish(String streamToken, MediaStream mediaStreamToPublish, PublishCallback callback) {
        this.throwIfClosed();
        // Validation happens in the four-argument overload; tags are null.
        this.publish(streamToken, mediaStreamToPublish, callback, null);
    }

    /**
     * Subscribe callback interface
     * Used to provide the new MediaStream
     */
    @SuppressWarnings("all")
    public interface SubscribeCallback {

        /**
         * Subscribe callback method
         * @param pcast the requesting pcast
         * @param status request status
         * @param mediaStream new media stream
         */
        void onEvent(PCast pcast, RequestStatus status, MediaStream mediaStream);

    }

    /**
     * Subscribe to a remote stream.
     * @param streamToken A valid stream subscription token
     * @param subscribeCallback callback with new media stream or failure
     */
    public final void subscribe(String streamToken, SubscribeCallback subscribeCallback) {
        this.throwIfClosed();
        // A null callback throws; a null token is reported through the callback as BAD_REQUEST
        // without a native call.
        if (subscribeCallback == null) {
            Logger.error(TAG, "PCast.subscribe() called with null callback");
            throw new IllegalArgumentException("PCast.subscribe() called with null callback");
        }
        if (streamToken == null) {
            Logger.warn(TAG, "PCast.subscribe(): streamToken is null, returning status BAD_REQUEST");
            subscribeCallback.onEvent(this, RequestStatus.BAD_REQUEST, null);
            return;
        }
        this.subscribeNative(streamToken, subscribeCallback);
    }

    /**
     * Collect log messages callback interface
     * Used to provide the collected logs
     */
    @SuppressWarnings("all")
    public interface LogMessageCollectionCallback {

        /**
         * Collect log messages callback method
         * @param pcast the requesting pcast
         * @param status request status
         * @param logs collected log text messages
         */
        void onEvent(PCast pcast, RequestStatus status, String logs);

    }

    /**
     * Collect a report containing the log messages.
     * @param callback callback with collected log text messages
     */
    public final void collectLogMessages(LogMessageCollectionCallback callback) {
        this.throwIfClosed();
        // Only the callback is validated; there are no other arguments.
        if (callback == null) {
            Logger.error(TAG, "PCast.collectLogMessages() called with null callback");
            throw new IllegalArgumentException("PCast.collectLogMessages() called with null callback");
        }
        this.collectLogMessagesNative(callback);
    }

    /**
     * Initialize the pcast
     */
    protected PCast(long nativeObjectHandle) {
        // Protected so the class can be subclassed; it wraps an existing native handle.
        super(nativeObjectHandle);
    }

    private final native String getSessionIdNative();
    private final native void initializeNative(PCastInitializeOptions options);
    private final native void startNative(String token, AuthenticationCallback authenticationCallback, OnlineCallback onlineCallback, OfflineCallback offlineCallback);
    private final native void enumerateSourceDevicesNative(EnumerateSourceDevicesCallback callback, MediaType optionalMediaType);
    private final native void getUserMediaNative(UserMediaOptions userMediaOptions, UserMediaCallback callback);
    private final native void publishNative(String streamToken, MediaStream mediaStreamToPublish, PublishCallback callback, String[] extraTags);
    private final native void subscribeNative(String streamToken, SubscribeCallback subscribeCallback);
    private final native void collectLogMessagesNative(LogMessageCollectionCallback callback);
    private final native void shutdownNative();
    private final native void stopNative();
}
