package com.brameren.pcast.android;

import android.graphics.Bitmap;

import com.brameren.media.video.android.AndroidVideoFrame;
import com.brameren.pcast.Renderer;

/**
 * An interface representing the required overrides for an observer that observes LastFrameRendered events from a {@linkplain Renderer}
 */
public abstract class AndroidLastFrameRenderedCallback implements Renderer.LastFrameRenderedReceivedCallback {

    /**
     * Receive result notification.
     *
     * @param renderer   the {@linkplain Renderer} instance that is providing events
     * @param bitmap     the {@linkplain Bitmap} of the frame rendered
     */
    public abstract void onBitmapEvent(Renderer renderer, Bitmap bitmap);

    /**
     * Final, so subclasses implement only onBitmapEvent and always receive the Bitmap taken from
     * the frame rather than the untyped object.
     */
    @Override
    public final void onEvent(Renderer renderer, Object frame) {
        // A frame that is not an AndroidVideoFrame throws ClassCastException here, and a null
        // frame throws NullPointerException on the bitmap read.
        onBitmapEvent(renderer, ((AndroidVideoFrame) frame).bitmap);
    }

}
