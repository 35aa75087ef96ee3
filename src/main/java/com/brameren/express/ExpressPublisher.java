package com.brameren.express;

import com.brameren.common.Disposable;
import com.brameren.environment.JavaObject;
import com.brameren.environment.Logger;
import com.brameren.pcast.DataQualityReason;
import com.brameren.pcast.DataQualityStatus;

/**
 * Handle for an active publish. Every operation first throws IllegalStateException if this object
 * is closed.
 */
public final class ExpressPublisher extends JavaObject {
	private static final String TAG = ExpressPublisher.class.getSimpleName();

	private ExpressPublisher(long javaPointer) {
		super(javaPointer);
	}


	public interface DataQualityChangedCallback {


		void onEvent(ExpressPublisher publisher, DataQualityStatus qualityStatus, DataQualityReason qualityReason);

	}


	/// <summary>
	/// Gets the stream's identifier.
	/// </summary>
	/// <returns>Stream ID</returns>

	public final String getStreamId() {
		throwIfClosed();
		return getStreamIdNative();
	}


	/// <summary>
	/// Indicates whether or not the mediaStream has ended (stopped).
	/// </summary>

	public final boolean hasEnded() {
		throwIfClosed();
		return hasEndedNative();
	}

	/// <summary>
	/// Stops publishing with the given reason.
	/// </summary>
	/// <param name="disconnectReason">A specific reason to stop.</param>

	public final void stop(String disconnectReason) {
		throwIfClosed();
		stopNative(disconnectReason);
	}

	/// <summary>
	/// Stops publishing with an empty reason.
	/// </summary>

	public final void stop() {
		// Delegates with an empty reason, so this overload also throws once closed.
		stop("");
	}

	/// <summary>
	/// enables the audio portion of the mediaStream when the mediaStream was initially created with audio enabled.
	/// </summary>

	public final void enableAudio() {
		throwIfClosed();
		enableAudioNative();
	}

	/// <summary>
	/// disables the audio portion of the mediaStream.
	/// </summary>

	public final void disableAudio() {
		throwIfClosed();
		disableAudioNative();
	}

	/// <summary>
	/// enables the video portion of the mediaStream when the mediaStream was initially created with video enabled.
	/// </summary>

	public final void enableVideo() {
		throwIfClosed();
		enableVideoNative();
	}

	/// <summary>
	/// disables the video portion of the mediaStream.
	/// </summary>

	public final void disableVideo() {
		throwIfClosed();
		disableVideoNative();
	}

	/// <summary>
	/// Sets the callback which receives data quality changes. The callback must not be null.
	/// </summary>
	/// <param name="callback">Data quality changed callback</param>

	public final void setDataQualityChangedCallback(DataQualityChangedCallback callback) {
		throwIfClosed();
		// Null is rejected with IllegalArgumentException and never forwarded, so this method
		// cannot clear a callback set earlier.
		if (callback == null) {
			Logger.error(TAG, "ExpressPublisher.setDataQualityChangedCallback() called with null callback");
			throw new IllegalArgumentException("ExpressPublisher.setDataQualityChangedCallback() called with null callback");
		}
		setDataQualityChangedCallbackNative(callback);
	}

	/// <summary>
	/// set a bandwidth limit for the published stream.
	/// </summary>
	/// <param name="bandwidth"> bandwidth limit </param>
	/// <returns>Disposable for the limit.</returns>

	public final Disposable limitBandwidth(long bandwidth) {
		throwIfClosed();
		// The bandwidth value goes to native code without a Java range check. Keep the returned
		// Disposable, because it stands for the limit.
		return limitBandwidthNative(bandwidth);
	}



	private native String getStreamIdNative();

	private native boolean hasEndedNative();

	private native void stopNative(String disconnectReason);

	private native void enableAudioNative();

	private native void disableAudioNative();

	private native void enableVideoNative();

	private native void disableVideoNative();

	private native void setDataQualityChangedCallbackNative(DataQualityChangedCallback callback);

	private native Disposable limitBandwidthNative(long bandwidth);
}
