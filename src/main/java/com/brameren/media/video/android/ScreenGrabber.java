/*
 * Captures the device screen through a MediaProjection and hands each frame to a native video
 * source. start builds a chain: a VirtualDisplay at full display resolution draws into a
 * SurfaceScaler's surface, and the scaler feeds an ImageReader sized to a smaller resolution with
 * the same aspect ratio. The reader delivers images on the main looper to onImageAvailable, which
 * throttles them by timestamp and passes the pixels of the first plane to the native
 * onFrameReceived. An orientation listener rebuilds the chain when the display rotation changes,
 * and stop tears it down; start, stop and rebuilds all hold this object's lock.
 */
package com.brameren.media.video.android;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.brameren.environment.Logger;
import com.brameren.environment.android.AndroidContext;
import com.brameren.media.opengl.android.SurfaceScaler;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import static com.brameren.system.PhenixAssert.phenixAssert;

/**
 * Starts and stops screen capture and sends images
 * from the VirtualDisplay scaling Surface to the native screen source object
 *
 */
@SuppressWarnings("all")
final class ScreenGrabber implements ImageReader.OnImageAvailableListener {
    private static final String TAG = ScreenGrabber.class.getSimpleName();
    private static final int DEFAULT_LESSER_DIMENSION = 640;
    private static final int IMAGE_FORMAT = PixelFormat.RGBA_8888;
    /**
     * Maximum number of images the ImageReader holds at once; onImageAvailable closes each image
     * it acquires on every exit path, which frees that slot.
     */
    private static final int IMAGE_COUNT = 3;
    private static final int DIMENSION_ALIGNMENT = 2;
    /**
     * Added to the requested frame rate before the frame spacing is derived, so the spacing is
     * slightly shorter than the nominal one.
     */
    private static final int FRAME_RATE_LIMIT_MARGIN = 2;

    private final long nativeVideoSource_;
    private final int bitsPerPixel_;
    private int width_;
    private int height_;
    private long minimumFrameDurationInMilliseconds_;
    private ImageReader imageReader_;
    private VirtualDisplay virtualDisplay_;
    private OrientationEventListener orientationEventListener_;
    private long lastFrameTimeStamp_ = 0;
    private MediaProjection mediaProjection_;
    private int currentRotation_;
    private SurfaceScaler scaler_;
    /**
     * Size of the ImageReader and of every frame sent to native code, set by
     * updateDimensionsForAspectRatio before each reader is built; onImageAvailable rejects images
     * of any other size.
     */
    private int actualWidth_;
    private int actualHeight_;

    public ScreenGrabber(long nativeVideoSource) {
        nativeVideoSource_ = nativeVideoSource;
        PixelFormat pixelFormatInfo = new PixelFormat();
        PixelFormat.getPixelFormatInfo(IMAGE_FORMAT, pixelFormatInfo);
        bitsPerPixel_ = pixelFormatInfo.bitsPerPixel;
    }

    public synchronized void start(int width, int height, int frameRate) {
        width_ = width;
        height_ = height;
        // Example: a frameRate of 30 gives round(1000.0 / 32) = 31 ms, so any image arriving less
        // than 31,000,000 ns after the last accepted one is dropped.
        minimumFrameDurationInMilliseconds_ = Math.round(1000.0 / (frameRate + FRAME_RATE_LIMIT_MARGIN));
        mediaProjection_ = AndroidContext.getMediaProjection();
        // Without a projection nothing is built and no listener is registered, so no frames
        // arrive; stop still works because teardown checks each field for null.
        if (mediaProjection_ == null) {
            Logger.error(TAG, "MediaProjection not set, cannot start screen capture");
            return;
        }

        // Records the rotation the chain is built for, so the listener rebuilds only when a later
        // rotation differs from it.
        currentRotation_ = getDisplayRotation();
        initializeVirtualDisplay();

        // on rotation, virtual display needs rebuilding with new orientation
        orientationEventListener_ = new OrientationEventListener(AndroidContext.getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                int newRotation = getDisplayRotation();
                // The listener fires on every small sensor angle change; only a change in display
                // rotation (0/90/180/270) triggers a rebuild. The rebuild holds the grabber's lock,
                // as start and stop do, and is skipped once stop has dropped this listener.
                synchronized (ScreenGrabber.this) {
                    // The identity check also makes a listener left over from an earlier start do
                    // nothing once a later start has installed a new one.
                    if (orientationEventListener_ == this && newRotation != currentRotation_) {
                        currentRotation_ = newRotation;
                        tearDownVirtualDisplay();
                        initializeVirtualDisplay();
                    }
                }
            }
        };
        orientationEventListener_.enable();
    }

    private int getDisplayRotation() {
        final WindowManager windowManager = (WindowManager) AndroidContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        phenixAssert(windowManager != null, "WindowManager is null");
        return windowManager.getDefaultDisplay().getRotation();
    }

    private void initializeVirtualDisplay() {
        final WindowManager windowManager = (WindowManager) AndroidContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        phenixAssert(windowManager != null, "WindowManager is null");
        DisplayMetrics metrics = new DisplayMetrics();
        phenixAssert(metrics != null, "DisplayMetrics is null");

        // getRealMetrics gives the full physical display size, and that size drives both the
        // virtual display and the scaler's input.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        // Must run before the ImageReader is created, because the reader is sized from
        // actualWidth_ and actualHeight_.
        updateDimensionsForAspectRatio(metrics);

        Looper mainLooper = Looper.getMainLooper();
        phenixAssert(mainLooper != null, "MainLooper is null");
        Handler handler = new Handler(mainLooper);
        phenixAssert(handler != null, "Handler is null");

        imageReader_ = ImageReader.newInstance(actualWidth_, actualHeight_, IMAGE_FORMAT, IMAGE_COUNT);
        phenixAssert(imageReader_ != null, "ImageReader is null");
        imageReader_.setOnImageAvailableListener(this, handler);

        // The scaler must exist before the virtual display, because the display is created with
        // the scaler's surface as its output; the scaler maps the full display size to the
        // reader's smaller size.
        scaler_ = new SurfaceScaler(imageReader_.getSurface(), metrics.widthPixels, metrics.heightPixels, actualWidth_, actualHeight_, PixelFormat.RGBA_8888);

        virtualDisplay_ = mediaProjection_.createVirtualDisplay("Phenix Screen Capture", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, scaler_.getSurface(), null, handler);
        phenixAssert(virtualDisplay_ != null, "Virtual display is null");
        Logger.info(TAG, "Created virtual display with dimensions [" + metrics.widthPixels + "x" + metrics.heightPixels + "]");
    }

    /**
     * The lesser dimension is fixed at {@link #DEFAULT_LESSER_DIMENSION}; the greater one
     * follows the display aspect ratio and is aligned to {@link #DIMENSION_ALIGNMENT}.
     *
     * {@link #actualWidth_ } and {@link #actualHeight_ } members are what's needed to drive the ImageReader
     * and the mirrored Surface
     *
     * @param metrics display pixel dimensions
     */
    private void updateDimensionsForAspectRatio(DisplayMetrics metrics) {
        // Example: a 1080x2340 portrait display gives 640 * 2340 / 1080 = 1386.67. Halving gives
        // 693.33, rounding gives 693 and doubling gives 1386, so the reader is 640x1386 and the
        // greater side stays even.
        int greaterImageReaderDimension = (int)Math.round(DEFAULT_LESSER_DIMENSION * ((double)Math.max(metrics.widthPixels, metrics.heightPixels) / (double)Math.min(metrics.widthPixels, metrics.heightPixels))/DIMENSION_ALIGNMENT) * DIMENSION_ALIGNMENT;
        if (metrics.widthPixels > metrics.heightPixels) {
            actualWidth_ = greaterImageReaderDimension;
            actualHeight_ = DEFAULT_LESSER_DIMENSION;
        } else {
            actualWidth_ = DEFAULT_LESSER_DIMENSION;
            actualHeight_ = greaterImageReaderDimension;
        }
    }

    public synchronized void stop() {
        tearDownVirtualDisplay();
        if (orientationEventListener_ != null) {
            orientationEventListener_.disable();
            orientationEventListener_ = null;
        }
    }

    private void tearDownVirtualDisplay() {
        // Releases in the reverse of creation order, so the display stops drawing before the
        // surfaces it feeds go away; nulling each field makes a repeated teardown do nothing.
        if (virtualDisplay_ != null) {
            virtualDisplay_.release();
            virtualDisplay_ = null;
        }
        if (scaler_ != null) {
            scaler_.release();
            scaler_ = null;
        }
        if (imageReader_ != null) {
            imageReader_.close();
            imageReader_ = null;
        }
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        // acquireLatestImage discards older queued images, so a slow consumer gets the newest
        // frame instead of a backlog.
        Image image = imageReader.acquireLatestImage();
        if (image == null) {
            Logger.info(TAG, "onImageAvailable: received null Image");
            return;
        }

        if (image.getWidth() != actualWidth_ || image.getHeight() != actualHeight_) {
            Logger.error(TAG, "Screen capture: expected image dimensions [" + actualWidth_ + "x" + actualHeight_ + "], received [" + image.getWidth() + "x" + image.getHeight() + "]");
            image.close();
            return;
        }

        long timestamp = image.getTimestamp();
        long nanosecondsFromLastFrame = timestamp - lastFrameTimeStamp_;
        // Image timestamps are in nanoseconds, hence the factor of 1,000,000; the last timestamp
        // advances only for accepted frames, so dropped frames do not shift the spacing.
        if (nanosecondsFromLastFrame < (minimumFrameDurationInMilliseconds_ * 1000000)) {
            image.close();
            return;
        }
        lastFrameTimeStamp_ = timestamp;

        int imagePlaneCount = image.getPlanes().length;
        if (imagePlaneCount > 1) {
            Logger.warn(TAG, "Screen capture: received image with [" + imagePlaneCount + "] planes, ignoring all but the first one");
        }
        Image.Plane rgba8888Plane = image.getPlanes()[0];
        phenixAssert(rgba8888Plane != null, "First image plane is null");

        ByteBuffer buffer = rgba8888Plane.getBuffer();
        // The strides travel with the buffer because a row in the buffer can be longer than the
        // width times the pixel size.
        long rowStride = rgba8888Plane.getRowStride();
        long pixelStride = rgba8888Plane.getPixelStride();
        // The buffer belongs to the image and is valid only until image.close() below, so the
        // native call must finish reading it before it returns.
        onFrameReceived(nativeVideoSource_, buffer, actualWidth_, actualHeight_, rowStride, pixelStride, PixelFormat.RGBA_8888, timestamp);

        image.close();
    }

    private native void onFrameReceived(long videoSource, Buffer buffer, long width, long height, long rowStride, long pixelStride, int imageFormat, long timestampInNanoseconds);
}
