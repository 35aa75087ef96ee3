/*
 * Engine stand-in for the camera video source that drives CameraGrabber: the engine starts the project's grabber
 * and takes each NV21 preview frame it hands to onFrameReceived as a bitmap, turned upright by the rotation the
 * grabber passes with it: that is the angle to turn the frame counter-clockwise.
 */
package com.brameren.media.video.android;

import android.graphics.Bitmap;

import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.function.Consumer;

@Implements(CameraGrabber.class)
public class ShadowCameraGrabber {
    private Consumer<Bitmap> frames;

    /**
     * Starts a CameraGrabber for the first camera with the facing (Camera.CameraInfo.CAMERA_FACING_*), at about the
     * size and at the frame rate given; its frames go to the consumer. Returns what stops it.
     */
    public static Runnable start(Consumer<Bitmap> frames, int width, int height, int frameRate, int facing)
            throws Exception {
        final CameraGrabber grabber = new CameraGrabber(EnginePlatform.newHandle());
        ((ShadowCameraGrabber) Shadow.extract(grabber)).frames = frames;
        grabber.start(0, width, height, frameRate, facing);
        return () -> {
            try {
                grabber.stop();
            } catch (Exception e) {
                EnginePlatform.log("ERROR", "Camera grabber did not stop: " + e);
            }
        };
    }

    /** The NV21 frame in ARGB, turned clockwise by the rotation (0, 90, 180 or 270 degrees). */
    static Bitmap upright(byte[] nv21, int width, int height, int rotation) {
        final int turnedWidth = rotation % 180 == 0 ? width : height;
        final int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final int chroma = width * height + (y / 2) * width + (x & ~1);
                final int luma = nv21[y * width + x] & 0xff;
                final int v = (nv21[chroma] & 0xff) - 128;
                final int u = (nv21[chroma + 1] & 0xff) - 128;
                final int red = clamp(luma + 1.402 * v);
                final int green = clamp(luma - 0.344 * u - 0.714 * v);
                final int blue = clamp(luma + 1.772 * u);
                final int turnedX = rotation == 90 ? height - 1 - y
                        : rotation == 180 ? width - 1 - x : rotation == 270 ? y : x;
                final int turnedY = rotation == 90 ? x
                        : rotation == 180 ? height - 1 - y : rotation == 270 ? width - 1 - x : y;
                argb[turnedY * turnedWidth + turnedX] = 0xff000000 | red << 16 | green << 8 | blue;
            }
        }
        return Bitmap.createBitmap(argb, turnedWidth, width * height / turnedWidth, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    @Implementation
    protected void onFrameReceived(long nativePlugin, byte[] pixelData, long width, long height, long dataLength,
                                   int pixelFormat, int requiredRotation) {
        frames.accept(upright(pixelData, (int) width, (int) height, (360 - requiredRotation) % 360));
    }
}
