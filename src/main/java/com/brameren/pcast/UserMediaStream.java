package com.brameren.pcast;

import com.brameren.environment.JavaObject;

/**
 * The UserMediaStream class exposes methods for managing and getting the contents of
 * users' media streams.
 */
public final class UserMediaStream extends JavaObject {

    /**
     * LastFrameCapturedReceivedCallback is a type definition for a user-defined callback
     * that will be called when the last captured video frame is received, in response to
     * a call to UserMediaStream.requestLastVideoFrameCaptured().
     */
    public interface LastFrameCapturedReceivedCallback {
        /**
         * onEvent is called when the request for the last video frame captured has been handled
         *
         * @param userMediaStream The userMediaStream for which the request was made
         * @param videoFrame      Video frame instance that was captured
         */
        void onEvent(UserMediaStream userMediaStream, Object videoFrame);
    }

    /**
     * Registers a callback to receive the last video frame captured in response to a call to
     * requestLastVideoFrameCaptured().
     *
     * @param callback      The callback to register.
     */
    public final void setLastVideoFrameCapturedReceivedCallback(LastFrameCapturedReceivedCallback callback) {
        // As in the other wrappers, a closed stream fails here before the native call. The
        // callback is forwarded without a null check.
        throwIfClosed();
        setLastVideoFrameCapturedReceivedCallbackNative(callback);
    }

    /**
     * Asynchronously applies a set of userMediaOptions to the userMedia object.
     *
     * @param userMediaOptions Mandatory media capture constraints to be applied;
     *                         these constraints will remain set after this call returns
     */
    public final void applyOptions(UserMediaOptions userMediaOptions) {
        throwIfClosed();
        // userMediaOptions is forwarded without a null check. The call is asynchronous, so the
        // options may not be in effect when this returns.
        applyOptionsNative(userMediaOptions);
    }

    /**
     * Returns a MediaStream object that represents the current user media.
     *
     * @return mediaStream    The media stream of the current user media.
     */
    public final MediaStream getMediaStream() {
        throwIfClosed();
        // Obtained from the native side on each call. Not cached here.
        return getMediaStreamNative();
    }

    /**
     * Asynchronously requests the camera to grab the last frame.  Applications will be notified
     * using the {@link LastFrameCapturedReceivedCallback} that is set via setLastVideoFrameCapturedReceivedCallback().
     * Applications should call setLastVideoFrameCapturedReceivedCallback() before calling this function.
     */
    public final void requestLastVideoFrameCaptured() {
        // The frame arrives only through the callback set by
        // setLastVideoFrameCapturedReceivedCallback(), so register it first.
        throwIfClosed();
        requestLastVideoFrameCapturedNative();
    }

    /**
     * FrameReadyForProcessingCallback is a type definition for a user-defined callback.
     * This callback will be called when a frame is ready.
     */
    public interface FrameReadyForProcessingCallback {
        /**
         * Actual call to the user defined callback when a frame is ready.
         *
         * @param frameNotification FrameNotification object defining notification that a frame
         * is ready to be processed by implementation.
         */
        void onEvent(FrameNotification frameNotification);
    }

    /**
     * Request to set the callback to receive notification of available frames, so they can be modified by the
     * client. It is recommended that the user save off any information needed from the frame and return from
     * the function as quickly as possible. The callback function will be called with a FrameNotification object
     * for the frame.
     *
     * @param mediaStreamTrack which portion of the stream is being processed. See {@link MediaStreamTrack}
     * @param frameReadyCallback reference to the processing callback (see {@link FrameReadyForProcessingCallback}).
     */
    public final void setFrameReadyCallback(MediaStreamTrack mediaStreamTrack, FrameReadyForProcessingCallback frameReadyCallback) {
        // The track and callback are forwarded unchecked. Keep the callback short so capture is
        // not delayed.
        throwIfClosed();
        setFrameReadyCallbackNative(mediaStreamTrack, frameReadyCallback);
    }
    /**
     * Private; the long handle is stored by JavaObject.
     */
    private UserMediaStream(long nativePointer) {
        super(nativePointer);
    }

    private final native void applyOptionsNative(UserMediaOptions userMediaOptions);
    private final native MediaStream getMediaStreamNative();
    private final native void requestLastVideoFrameCapturedNative();
    private final native void setLastVideoFrameCapturedReceivedCallbackNative(LastFrameCapturedReceivedCallback callback);
    private final native void setFrameReadyCallbackNative(MediaStreamTrack mediaStreamTrack, FrameReadyForProcessingCallback frameNotificationCallback);
}
