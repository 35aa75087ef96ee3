package com.brameren.express;

import com.brameren.common.RequestStatus;
import com.brameren.environment.JavaObject;
import com.brameren.environment.Logger;
import com.brameren.pcast.PCast;
import com.brameren.pcast.Renderer;
import com.brameren.pcast.UserMediaOptions;
import com.brameren.pcast.UserMediaStream;

/**
 * High level PhenixExpress API
 * <p>
 * Available via {@link PCastExpressFactory}
 */
@SuppressWarnings("unused")
public final class PCastExpress extends JavaObject {

    /**
     * Callback for {@link #waitForOnline(WaitForOnlineCallback)}
     */
    public interface WaitForOnlineCallback {
        /**
         * Function will be called when the SDK is online
         */
        void onEvent();
    }

    /**
     * Callback for {@link #getUserMedia(UserMediaOptions, GetUserMediaCallback)}
     */
    public interface GetUserMediaCallback {
        /**
         * Invoked when getUserMedia call completes
         *
         * @param status Status of getUserMedia call
         * @param stream Will not be `null`, if status is RequestStatus.OK
         */
        void onEvent(RequestStatus status, UserMediaStream stream);
    }

    /**
     * Callback for {@link #publish(PublishOptions, PublishCallback)} and {@link #publishRemote(PublishRemoteOptions, PublishCallback)}
     */
    public interface PublishCallback {
        /**
         * Invoked when publish call completes, whether successfully or not
         *
         * @param status    Status of publish call
         * @param publisher Will not be `null`, if status is RequestStatus.OK
         */
        void onEvent(RequestStatus status, ExpressPublisher publisher);
    }

    /**
     * Callback for {@link #publish(PublishOptions, PublishWithPreviewCallback)}
     */
    public interface PublishWithPreviewCallback {
        /**
         * Invoked when publish call completes, whether successfully or not
         *
         * @param status    Status of publish call
         * @param publisher Will not be `null`, if status is RequestStatus.OK
         * @param renderer  Will not be `null`, if status is RequestStatus.OK. Will be rendering user media stream
         */
        void onEvent(RequestStatus status, ExpressPublisher publisher, Renderer renderer);
    }

    /**
     * Callback for {@link #subscribe(SubscribeOptions, SubscribeCallback)}
     */
    public interface SubscribeCallback {
        /**
         * Invoked when subscribe call completes, whether successfully or not
         *
         * @param status     Status of subscribe call
         * @param subscriber Will not be `null`, if status is RequestStatus.OK
         * @param renderer   Will not be `null`, if status is RequestStatus.OK. Will be rendering subscribed stream
         */
        void onEvent(RequestStatus status, ExpressSubscriber subscriber, Renderer renderer);
    }

    /**
     * Log tag taken from the class's simple name, so renaming the class changes the tag in log
     * output.
     */
    private static final String TAG = PCastExpress.class.getSimpleName();

    /**
     * Requests a user media stream
     *
     * @param options  Options used in getUserMedia call
     * @param callback Callback invoked when getUserMedia completes, whether successfully or not
     */
    public final void getUserMedia(UserMediaOptions options, GetUserMediaCallback callback) {
        // The closed check runs before argument validation, so whatever throwIfClosed() does on a
        // closed instance happens before a null callback is ever looked at.
        throwIfClosed();
        // The result is delivered only through the callback, so a null one is rejected up front
        // rather than starting a request with no way to report back. It is logged as well as
        // thrown so it shows in the log even if the caller catches the exception.
        if (callback == null) {
            Logger.error(TAG, "PCastExpress.getUserMedia() called with null callback");
            throw new IllegalArgumentException("PCastExpress.getUserMedia() called with null callback");
        }
        // options is not checked in Java; null is handed to native code as is.
        getUserMediaNative(options, callback);
    }

    /**
     * Publishes the stream specified in PublishOptions.
     *
     * @param options  Options used in publish call
     * @param callback Callback function will be called with result of request
     */
    public final void publish(PublishOptions options, PublishCallback callback) {
        // Two publish overloads differ only in callback type, so publish(options, null) matches
        // both and does not compile; callers must cast the null to pick one.
        throwIfClosed();
        if (callback == null) {
            Logger.error(TAG, "PCastExpress.publish() called with null callback");
            throw new IllegalArgumentException("PCastExpress.publish() called with null callback");
        }
        // The static callback type picks the native overload: this one takes PublishCallback.
        publishNative(options, callback);
    }

    /**
     * Publishes the stream specified in PublishOptions and provides a preview renderer
     *
     * @param options  Options used in publish call
     * @param callback Callback invoked when publish call completes, whether successfully or not
     */
    public final void publish(PublishOptions options, PublishWithPreviewCallback callback) {
        throwIfClosed();
        if (callback == null) {
            Logger.error(TAG, "PCastExpress.publish() called with null callback");
            throw new IllegalArgumentException("PCastExpress.publish() called with null callback");
        }
        // Forwards to the PublishWithPreviewCallback variant, whose callback also receives a
        // preview renderer.
        publishNative(options, callback);
    }

    /**
     * Publishes a remote stream.
     *
     * @param options  options used in publish call
     * @param callback function will be called with result of request
     */
    public final void publishRemote(PublishRemoteOptions options, PublishCallback callback) {
        throwIfClosed();
        if (callback == null) {
            Logger.error(TAG, "PCastExpress.publishRemote() called with null callback");
            throw new IllegalArgumentException("PCastExpress.publishRemote() called with null callback");
        }
        // Same pattern as publish: only the callback is validated, and options goes to native code
        // unchecked.
        publishRemoteNative(options, callback);
    }

    /**
     * Subscribe to streams
     *
     * @param options  options used in subscribe call
     * @param callback function will be called with result of request
     */
    public final void subscribe(SubscribeOptions options, SubscribeCallback callback) {
        throwIfClosed();
        if (callback == null) {
            Logger.error(TAG, "PCastExpress.subscribe() called with null callback");
            throw new IllegalArgumentException("PCastExpress.subscribe() called with null callback");
        }
        subscribeNative(options, callback);
    }

    /**
     * Callback will be invoked when the SDK is online.
     *
     * @param callback function will be called when SDK is online
     */
    public final void waitForOnline(WaitForOnlineCallback callback) {
        throwIfClosed();
        if (callback == null) {
            Logger.error(TAG, "PCastExpress.waitForOnline() called with null callback");
            throw new IllegalArgumentException("PCastExpress.waitForOnline() called with null callback");
        }
        waitForOnlineNative(callback);
    }

    /**
     * Gets the `PCast` object used by this `PCastExpress`
     *
     * @return PCast object used by this instance
     */
    public final PCast getPCast() {
        // Each call asks native code for the PCast; no reference is kept on the Java side.
        throwIfClosed();
        return getPCastNative();
    }

    /**
     * For internal use only
     *
     * @hide
     */
    @SuppressWarnings("JniMissingFunction")
    private PCastExpress(long nativeHandle) {
        // Private, so apart from reflection only native code can construct instances, supplying
        // the handle that is passed to JavaObject.
        super(nativeHandle);
    }


    /* Native reference calls */
    private native void getUserMediaNative(UserMediaOptions options, GetUserMediaCallback callback);
    /**
     * These natives share names across overloads, so their JNI symbols must use the long form that
     * encodes argument types; changing a parameter type here changes the symbol native code has to
     * export.
     */
    private native void publishNative(PublishOptions options, PublishCallback callback);
    private native void publishNative(PublishOptions options, PublishWithPreviewCallback callback);
    private native void publishRemoteNative(PublishRemoteOptions options, PublishCallback callback);
    private native void subscribeNative(SubscribeOptions options, SubscribeCallback callback);
    private native void waitForOnlineNative(WaitForOnlineCallback callback);
    private native PCast getPCastNative();
}
