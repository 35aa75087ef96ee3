package com.brameren.express;

import com.brameren.environment.JavaObject;
import com.brameren.pcast.MediaStreamTrack;
import com.brameren.pcast.Renderer;
import com.brameren.pcast.RendererOptions;

/**
 * Subscriber express which holds media tracks of a subscribed stream and can create renderers for them
 */
public final class ExpressSubscriber extends JavaObject {
	/**
	 * Constructed only by native code from a pointer.
	 */
	private ExpressSubscriber(long javaPointer) {
		super(javaPointer);
	}





	/**
	 * Creates {@link Renderer} instance
	 */
	public final Renderer createRenderer() {
		// Each call asks native code for a renderer and throws IllegalStateException after close.
		throwIfClosed();
		return createRendererNative();
	}

	/**
	 * Creates {@link Renderer} instance with specified options
	 *
	 * @param rendererOptions options
	 */
	public final Renderer createRenderer(RendererOptions rendererOptions) {
		throwIfClosed();
		return createRendererNative(rendererOptions);
	}

	/**
	 * Audio tracks gather from internal mediaStream
	 */
	public final MediaStreamTrack[] getAudioTracks() {
		// Returns the array produced by native code. Throws once closed.
		throwIfClosed();
		return getAudioTracksNative();
	}

	/**
	 * video tracks gather from internal mediaStream
	 */
	public final MediaStreamTrack[] getVideoTracks() {
		throwIfClosed();
		return getVideoTracksNative();
	}

	/**
	 * Tracks gather from internal mediaStream
	 */
	public final MediaStreamTrack[] getTracks() {
		throwIfClosed();
		return getTracksNative();
	}

	/**
	 * Stops underlying mediaStream
	 */
	public final void stop() {
		// Stop is forwarded as is. Closing this object is a separate step, and only close releases
		// the native handle.
		throwIfClosed();
		stopNative();
	}

	/**
	 * Enables audio through the internal mediaStream
	 */
	public final void enableAudio() {
		throwIfClosed();
		enableAudioNative();
	}

	/**
	 * Disables audio through the internal mediaStream
	 */
	public final void disableAudio() {
		throwIfClosed();
		disableAudioNative();
	}

	/**
	 * Enables video through the internal mediaStream
	 */
	public final void enableVideo() {
		throwIfClosed();
		enableVideoNative();
	}

	/**
	 * Disables video through the internal mediaStream
	 */
	public final void disableVideo() {
		throwIfClosed();
		disableVideoNative();
	}



	private native Renderer createRendererNative();

	private native Renderer createRendererNative(RendererOptions rendererOptions);

	private native MediaStreamTrack[] getAudioTracksNative();

	private native MediaStreamTrack[] getVideoTracksNative();

	private native MediaStreamTrack[] getTracksNative();

	private native void stopNative();

	private native void enableAudioNative();

	private native void disableAudioNative();

	private native void enableVideoNative();

	private native void disableVideoNative();
}
