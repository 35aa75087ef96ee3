package com.brameren.pcast.android;

import android.graphics.Bitmap;

import com.brameren.media.video.android.AndroidVideoFrame;
import com.brameren.pcast.UserMediaStream;

/**
 * An interface representing the required overrides for an observer that observes LastFrameCaptured events from a {@linkplain UserMediaStream}.
 */
public abstract class AndroidLastFrameCapturedCallback implements UserMediaStream.LastFrameCapturedReceivedCallback {

    /**
     * Receive result notification.
     *
     * @param stream     the {@linkplain UserMediaStream} the frame was captured from
     * @param bitmap     the {@linkplain Bitmap} of the frame captured
     */
    public abstract void onBitmapEvent(UserMediaStream stream, Bitmap bitmap);

    /**
     * Final, so subclasses implement only onBitmapEvent and always receive the Bitmap taken from
     * the frame rather than the untyped object.
     */
    @Override
    public final void onEvent(UserMediaStream stream, Object frame) {
        // A frame that is not an AndroidVideoFrame throws ClassCastException here, and a null
        // frame throws NullPointerException on the bitmap read.
        onBitmapEvent(stream, ((AndroidVideoFrame) frame).bitmap);
    }

}
