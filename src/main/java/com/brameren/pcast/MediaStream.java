package com.brameren.pcast;

import com.brameren.environment.JavaObject;

/**
 * A media stream is a remote video stream from a publisher.
 * 
 */
@SuppressWarnings("all")
public final class MediaStream extends JavaObject {

    /**
     * Stream ended event
     * 
     */
    @SuppressWarnings("all")
    public interface StreamEndedCallback {

        /**
         * Stream ended callback method
         * @param mediaStreamEnded the media stream ended
         * @param streamEndedReason the reason why the stream ended
         * @param message human readable description of the stream termination reason
         */
        void onEvent(MediaStream mediaStreamEnded, StreamEndedReason streamEndedReason, String message);

    }

    /**
     * Stop the stream's publisher 
     */
    public final void stop() {
        // Each method throws if this object is closed, before reaching native code.
        this.throwIfClosed();
        this.stopNative();
    }

    /**
     * End event for the stream.
     * @param callback callback for end event 
     */
    public final void setStreamEndedCallback(StreamEndedCallback callback) {
        this.throwIfClosed();
        this.setStreamEndedCallbackNative(callback);
    }

    /**
     * Create renderer for the stream. Renderer is created with default parameters.
     */
    public final Renderer createRenderer() {
        // Uses a separate native overload rather than passing null options.
        this.throwIfClosed();
        return this.createRendererNative();
    }

    /**
     * Create renderer for the stream.
     * @param options optional renderer options
     */
    public final Renderer createRenderer(RendererOptions options) {
        this.throwIfClosed();
        return this.createRendererNative(options);
    }

    /**
     * Get audio tracks for the stream
     */
    public final MediaStreamTrack[] getAudioTracks() {
        // Track arrays come straight from the native layer.
        this.throwIfClosed();
        return this.getAudioTracksNative();
    }

    /**
     * Get video tracks for the stream
     */
    public final MediaStreamTrack[] getVideoTracks() {
        this.throwIfClosed();
        return this.getVideoTracksNative();
    }

    /**
     * Get all tracks for the stream
     */
    public final MediaStreamTrack[] getTracks() {
        this.throwIfClosed();
        return this.getTracksNative();
    }

    /**
     * Private constructor wrapping an existing native handle; callers never build one.
     */
    private MediaStream(long nativeObjectHandle) {
        super(nativeObjectHandle);
    }

    private final native void stopNative();
    private final native void setStreamEndedCallbackNative(StreamEndedCallback callback);
    private final native Renderer createRendererNative();
    private final native Renderer createRendererNative(RendererOptions options);
    private final native MediaStreamTrack[] getAudioTracksNative();
    private final native MediaStreamTrack[] getVideoTracksNative();
    private final native MediaStreamTrack[] getTracksNative();
}
