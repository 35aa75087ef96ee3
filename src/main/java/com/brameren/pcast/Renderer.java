package com.brameren.pcast;

import com.brameren.environment.JavaObject;
import com.brameren.environment.Logger;

/**
 * The Renderer class exposes methods to render subscriptions in an application.
 */
public final class Renderer extends JavaObject {
    /**
     * Log tag used by the start() warning.
     */
    private final static String TAG = Renderer.class.getSimpleName();

    /**
     * DataQualityChangedCallback is a type definition for a user-defined callback
     * that will be called when data quality has changed for a renderer.
     */
    public interface DataQualityChangedCallback {
        /**
         * onEvent is called when the data quality has changed on the renderer.
         *
         * @param renderer          The renderer whose data quality has changed.
         * @param dataQuality       Indication of the new data quality.
         * @param dataQualityReason Indication of the reason for the data quality change.
         */
        void onEvent(Renderer renderer, DataQualityStatus dataQuality, DataQualityReason dataQualityReason);
    }

    /**
     * Registers a callback to receive data quality updates as network conditions changes.
     *
     * @param callback      The callback to register.
     */
    public final void setDataQualityChangedCallback(DataQualityChangedCallback callback) {
        // Callback registration methods forward the callback unchecked, so null reaches the native
        // setter as is.
        throwIfClosed();
        setDataQualityChangedCallbackNative(callback);
    }

    /**
     * LastFrameRenderedReceivedCallback is a type definition for a user-defined callback that will
     * be called when a request for the last video frame rendered has completed, in response to a call
     * to requestLastVideoFrameRendered().
     */
    public interface LastFrameRenderedReceivedCallback {
        /**
         * onEvent is called when the request for the last video frame rendered has been handled.
         *
         * @param renderer  The renderer for which the request was made.
         * @param videoFrame  Video frame that was rendered.
         */
        void onEvent(Renderer renderer, Object videoFrame);
    }

    /**
     * Registers a callback to receive the last video frame rendered in response to a call to
     * requestLastVideoFrameRendered().
     *
     * @param callback      The callback to register.
     */
    public final void setLastVideoFrameRenderedReceivedCallback(LastFrameRenderedReceivedCallback callback) {
        throwIfClosed();
        setLastVideoFrameRenderedReceivedCallbackNative(callback);
    }

    /**
     * VideoDisplayDimensionsChangedCallback is a type definition for a user-defined callback that will
     * be called when the rendered video display dimensions are changed for a renderer.
     */
    public interface VideoDisplayDimensionsChangedCallback {
        /**
         * onEvent is called when the rendered video display dimensions are changed for a renderer.
         *
         * @param renderer          The renderer whose video display dimensions have changed.
         * @param dimensions        Indication of the new renderered video display dimensions.
         */
        void onEvent(Renderer renderer, Dimensions dimensions);
    }

    /**
     * Registers a callback to receive video display dimension updates as network conditions/source resolution changes.
     *
     * @param callback      The callback to register.
     */
    public final void setVideoDisplayDimensionsChangedCallback(VideoDisplayDimensionsChangedCallback callback) {
        throwIfClosed();
        setVideoDisplayDimensionsChangedCallbackNative(callback);
    }

    /**
     * Starts a renderer for a subscription with a video render surface.
     *
     * @param videoRenderSurface Object defining a video render surface (null returns BAD_REQUEST).
     * @return rendererStartStatus Return status
     *         BAD_REQUEST a precondition for starting the renderer is not met (subscription ended or video renderSurface is null).
     *         INVALID_STATE the subscription is already rendering.
     *         SUCCESS the rendering is started.
     *         FAILED the rendering failed for another reason.
     */
    public final RendererStartStatus start(VideoRenderSurface videoRenderSurface) {
        // A null surface returns BAD_REQUEST and logs a warning without calling the native start.
        // It does not throw, unlike a closed renderer.
        throwIfClosed();
        if(videoRenderSurface == null) {
            Logger.warn(TAG, "Renderer.start() videoRenderSurface is null, returning status BAD_REQUEST");
            return RendererStartStatus.BAD_REQUEST;
        }
        // The native side receives the object from getSurface(), not the VideoRenderSurface
        // wrapper. Whatever getSurface() returns, including null, is forwarded unchecked.
        return startNative(videoRenderSurface.getSurface());
    }


    /**
     * Starts a renderer for a subscription.
     *
     * @return rendererStartStatus Return status
     *         BAD_REQUEST a precondition for starting the renderer is not met (subscription ended).
     *         INVALID_STATE the subscription is already rendering.
     *         SUCCESS the rendering is started.
     *         FAILED the rendering failed for another reason.
     */
    public final RendererStartStatus start() {
        // Starts without any surface. This uses the parameterless native overload, not a null
        // surface, so no BAD_REQUEST is produced for the missing surface here.
        throwIfClosed();
        return startNative();
    }

    /**
     * Stops the renderer that is bound to a subscription.
     */
    public final void stop() {
        throwIfClosed();
        stopNative();
    }

    /**
     * If audio is not muted, impose the mute.
     */
    public final void muteAudio() {
        throwIfClosed();
        muteAudioNative();
    }

    /**
     * If muted, clear the mute state. This would cause the SDK to unmute the playback channel if it has been muted due to a call to muteAudio.
     * Does nothing if not muted.
     */
    public final void unmuteAudio() {
        throwIfClosed();
        unmuteAudioNative();
    }

    /**
     * Asynchronously requests the renderer to grab the last video frame rendered.
     * Applications should register their {@link LastFrameRenderedReceivedCallback}
     * using setLastVideoFrameRenderedReceivedCallback() before calling this function.
     */
    public final void requestLastVideoFrameRendered() {
        throwIfClosed();
        // The frame is delivered only through the callback set by
        // setLastVideoFrameRenderedReceivedCallback(), so register it before calling this.
        requestLastVideoFrameRenderedNative();
    }

    /**
     * Returns the video display dimensions.
     * @return Dimensions The video display dimensions
     */
    public final Dimensions getVideoDisplayDimensions() {
        throwIfClosed();
        // Read from the native side on each call. To track changes, use the dimensions-changed
        // callback.
        return getVideoDisplayDimensionsNative();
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
     * the function as quickly as possible to prevent delaying rendering. The callback function will be called with
     * a FrameNotification object for the frame.
     *
     * @param mediaStreamTrack which portion of the stream is being processed. See {@link MediaStreamTrack}
     * @param frameReadyCallback reference to the processing callback (see {@link FrameReadyForProcessingCallback}).
     */
    public final void setFrameReadyCallback(MediaStreamTrack mediaStreamTrack, FrameReadyForProcessingCallback frameReadyCallback) {
        // Both the track and the callback are forwarded unchecked. The callback should return
        // quickly, since rendering waits on it.
        throwIfClosed();
        setFrameReadyCallbackNative(mediaStreamTrack, frameReadyCallback);
    }

    /**
     * Private; the long handle is stored by JavaObject.
     */
    private Renderer(long nativePointer) {
        super(nativePointer);
    }

    /**
     * Two overloads: one takes the unwrapped surface object and one takes none. They match the two
     * public start() forms.
     */
    private final native RendererStartStatus startNative(Object videoRenderSurface);
    private final native RendererStartStatus startNative();
    private final native void stopNative();
    private final native void muteAudioNative();
    private final native void unmuteAudioNative();
    private final native void requestLastVideoFrameRenderedNative();
    private final native Dimensions getVideoDisplayDimensionsNative();
    private final native void setDataQualityChangedCallbackNative(DataQualityChangedCallback callback);
    private final native void setLastVideoFrameRenderedReceivedCallbackNative(LastFrameRenderedReceivedCallback callback);
    private final native void setVideoDisplayDimensionsChangedCallbackNative(VideoDisplayDimensionsChangedCallback callback);
    private final native void setFrameReadyCallbackNative(MediaStreamTrack mediaStreamTrack, FrameReadyForProcessingCallback frameNotificationCallback);
}
