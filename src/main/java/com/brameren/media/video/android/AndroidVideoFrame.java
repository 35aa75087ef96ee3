/*
 * Holds one video frame as the Bitmap passed in; the bitmap is stored as given.
 */
package com.brameren.media.video.android;

import android.graphics.Bitmap;

/**
 * A video frame handed to the app, as a bitmap.
 */
public final class AndroidVideoFrame {
    /**
     * The frame's pixels.
     */
    public final Bitmap bitmap;

    public AndroidVideoFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
