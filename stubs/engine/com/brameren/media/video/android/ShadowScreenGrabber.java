/*
 * Engine stand-in for the screen video source that drives ScreenGrabber: the engine starts the project's grabber
 * and takes each RGBA image it hands to onFrameReceived as a bitmap.
 */
package com.brameren.media.video.android;

import android.graphics.Bitmap;

import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.function.Consumer;

@Implements(ScreenGrabber.class)
public class ShadowScreenGrabber {
    private Consumer<Bitmap> frames;

    /** Starts a ScreenGrabber at the frame rate given; its frames go to the consumer. Returns what stops it. */
    public static Runnable start(Consumer<Bitmap> frames, int width, int height, int frameRate) {
        final ScreenGrabber grabber = new ScreenGrabber(EnginePlatform.newHandle());
        ((ShadowScreenGrabber) Shadow.extract(grabber)).frames = frames;
        grabber.start(width, height, frameRate);
        return grabber::stop;
    }

    @Implementation
    protected void onFrameReceived(long videoSource, Buffer buffer, long width, long height, long rowStride,
                                   long pixelStride, int imageFormat, long timestampInNanoseconds) {
        final ByteBuffer rgba = (ByteBuffer) buffer;
        final int[] argb = new int[(int) (width * height)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final int at = (int) (y * rowStride + x * pixelStride);
                argb[(int) (y * width + x)] = (rgba.get(at + 3) & 0xff) << 24 | (rgba.get(at) & 0xff) << 16
                        | (rgba.get(at + 1) & 0xff) << 8 | rgba.get(at + 2) & 0xff;
            }
        }
        frames.accept(Bitmap.createBitmap(argb, (int) width, (int) height, Bitmap.Config.ARGB_8888));
    }
}
