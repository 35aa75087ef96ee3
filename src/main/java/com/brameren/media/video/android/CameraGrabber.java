/*
 * Opens an Android camera with a requested facing and streams its preview frames to a native
 * object identified by a long handle. start() picks the first camera with that facing and
 * negotiates size, format and frame rate. It checks what the camera actually accepted, attaches a
 * SurfaceTexture as preview target, registers a FrameCatcher with reusable callback buffers and
 * starts the preview. FrameCatcher throttles frames and passes each accepted buffer, with the
 * current rotation, to onFrameReceived before handing the buffer back to the camera. An
 * orientation listener recomputes that rotation as the device turns. isStarted_ lets start and
 * stop act only on the off-to-on and on-to-off transitions.
 */
package com.brameren.media.video.android;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.brameren.environment.Logger;
import com.brameren.environment.android.AndroidContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Android camera grabber implementation
 */
final class CameraGrabber
{
    private static final String TAG = CameraGrabber.class.getSimpleName();
    /**
     * Number of byte arrays queued with the camera; with buffered preview callbacks the camera can
     * only deliver frames into arrays that have been handed to it.
     */
    private static final int NUM_CAMERA_PREVIEW_BUFFERS = 2;
    /**
     * Added to the requested rate before computing the minimum frame interval, so throttling is
     * slightly looser than the target rate: 30 fps gives round(1000 / 32) = 31 ms rather than 33
     * ms.
     */
    private static final int FRAME_RATE_LIMIT_MARGIN = 2;

    private Camera camera_;
    private SurfaceTexture surfaceTexture_;
    /**
     * Texture name backing surfaceTexture_, the preview output target; frame data itself is read
     * through the callback buffers.
     */
    private int[] glTextures_ = null;
    private FrameCatcher frameCatcher_;
    private int cameraId_;
    /**
     * Degrees passed with every frame, one of 0, 90, 180 or 270; written by start() and the
     * orientation listener, read in onPreviewFrame.
     */
    private int requiredRotation_;
    private OrientationEventListener orientationEventListener_;

    /**
     * Native handle passed back unchanged on every onFrameReceived call.
     */
    private long androidVideoSource_;

    /**
     * True between a successful start() and the next stop(); compareAndSet on it keeps repeated
     * calls from acting twice.
     */
    private AtomicBoolean isStarted_;

    /**
     * Creates new CameraGrabber instance
     *
     * @param androidVideoSource A native object to call callbacks on
     */
    @SuppressWarnings("checkstyle:HideUtilityClassConstructor")
    public CameraGrabber(final long androidVideoSource)
    {
        androidVideoSource_ = androidVideoSource;
        isStarted_ = new AtomicBoolean(false);
    }

    /* Determine correct camera orientation angle */
    private int getCameraRequiredRotationAngle(int cameraId) throws Exception
    {
        int rotationAngle = 0;
        try
        {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int rotation = ((WindowManager) AndroidContext.getContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation)
            {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                // An unknown display rotation is logged and degrees stays 0.
                default:
                    Logger.error(TAG, "Invalid display rotation value: [" + Integer.toString(rotation) + "]");
            }

            int result;
            // Example: a back camera with orientation 90 and the display at ROTATION_0 gives (0 -
            // 90 + 360) % 360 = 270. A front camera with orientation 270 and the display at
            // ROTATION_90 gives (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                // The front camera's image is mirrored, so the combined angle is negated; the
                // second modulo turns 360 back into 0.
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;
            }
            else
            {
                // Adding 360 keeps the value non-negative, since Java's % keeps the sign of the
                // dividend.
                result = (degrees - info.orientation + 360) % 360;
            }

            rotationAngle = result;
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Caught exception in getCameraRequiredRotationAngle().", e);
            // Rethrown so start() and the orientation listener see the failure.
            throw e;
        }
        return rotationAngle;
    }

    /**
     * Receives camera preview frames and forwards them to native code.
     */
    private class FrameCatcher implements Camera.PreviewCallback
    {
        private final int expectedSizeInBytes_;
        private final int imageFormat_;
        /**
         * volatile so a stop() from another thread is seen by the callback without taking its
         * lock.
         */
        private volatile boolean stopped_ = false;
        private int width_ = 0;
        private int height_ = 0;
        private final long minimumFrameDurationInMilliseconds_;
        /**
         * Starts at 0 so the first frame always passes the rate limit.
         */
        private long lastFrameTimeStamp_;

        public int framesCaptured_ = 0;

        public FrameCatcher(int width, int height, final int imageFormat, int framerate)
        {
            width_ = width;
            height_ = height;
            // Assumes 12 bits per pixel (full-size luma plus quarter-size chroma pairs); 640x480
            // gives 460800 bytes.
            expectedSizeInBytes_ = width * height * 3 / 2;
            imageFormat_ = imageFormat;
            // Example: framerate 15 gives round(1000.0 / 17) = 59 ms between accepted frames.
            minimumFrameDurationInMilliseconds_ = Math.round(1000.0 / (framerate + FRAME_RATE_LIMIT_MARGIN));
            lastFrameTimeStamp_ = 0;
        }

        public void stop()
        {
            stopped_ = true;
        }

        /**
         * This is the key to feeding the video into the camera grabber.
         *
         * @param data   YUV frame data
         * @param camera Camera
         */
        @Override
        public synchronized void onPreviewFrame(byte[] data, Camera camera)
        {
            // After stop() the callback returns at once, without handing this buffer back to the
            // camera.
            if (stopped_)
            {
                return;
            }

            try
            {
                // Frame rate limiting
                long currentTimeStamp = System.currentTimeMillis();
                // Frames arriving sooner than the minimum interval skip the native call, but their
                // buffer is still returned below.
                if (currentTimeStamp - lastFrameTimeStamp_ >= minimumFrameDurationInMilliseconds_)
                {
                    lastFrameTimeStamp_ = currentTimeStamp;

                    // bad frame. sometimes we get sizes we don't expect
                    if (expectedSizeInBytes_ != data.length)
                    {
                        String message = "bad size, got [" + data.length + "] bytes"
                                + ", expected [" + expectedSizeInBytes_ + "] bytes";
                        Logger.error(TAG, message);
                        // Thrown to skip the native call for this frame; the catch below logs it.
                        throw new UnsupportedOperationException(message);
                    }

                    ++framesCaptured_;

                    // The buffer is handed back to the camera right after this call returns, so
                    // its contents are overwritten by a later frame.
                    onFrameReceived(androidVideoSource_, data, width_, height_, data.length, imageFormat_, requiredRotation_);
                }
                // Requeues the array for the camera to fill again.
                camera.addCallbackBuffer(data);
            }
            catch (Exception e)
            {
                Logger.error(TAG, "Caught exception in onPreviewFrame()", e);
            }
        }
    }

    /* Sets up the preview callback: removes the existing callback, then registers
     * the frame catcher and adds the preview buffers.
     */
    private void setupCallback(Camera camera, FrameCatcher frameCatcher, int bufferSize) throws Exception
    {
        try
        {
            // Remove the callback, and add ourselves as the callback holding the required number of buffers
            camera.setPreviewCallbackWithBuffer(null);
            // Clearing first drops any earlier registration; buffers are queued only after the
            // catcher is registered.
            camera.setPreviewCallbackWithBuffer(frameCatcher);

            for (int i = 0; i < NUM_CAMERA_PREVIEW_BUFFERS; ++i)
            {
                // Each buffer gets the byte size start() computed from the negotiated size and
                // format.
                camera.addCallbackBuffer(new byte[bufferSize]);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Caught exception in setupCallback().", e);
            throw e;
        }
    }

    /* Finds camera IDs with a given facing mode. Can be 0 or 1.
     */
    private ArrayList<Integer> findCamerasWithFacing(int desiredFacing) throws Exception
    {
        // Holds at most one id, because the loop breaks at the first match; empty when no camera
        // has that facing.
        ArrayList<Integer> ret = new ArrayList<>();
        try
        {
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; ++i)
            {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == desiredFacing)
                {
                    ret.add(i);
                    // Only the first matching camera is returned.
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Caught exception in findCamerasWithFacing()", e);
            throw e;
        }
        return ret;
    }

    /* Updates and stores the required rotation value of the camera grabber */
    private void updateRequiredRotation() throws Exception
    {
        // Uses cameraId_, so it is valid only after start() has chosen a camera.
        requiredRotation_ = getCameraRequiredRotationAngle(cameraId_);
    }

    /**
     * Starts camera grabber and initializes all camera parameters
     *
     * @param id unused
     * @param width capture width
     * @param height capture height
     * @param framerate capture frame rate
     * @param facing ether CAMERA_FACING_BACK or CAMERA_FACING_FRONT
     * @throws Exception if camera is not supported, access to the camera is not granted or can't bind its surface texture
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    public synchronized void start(final int id, int width, int height, int framerate, int facing) throws Exception
    {
        // guard against repeated starts
        if (isStarted_.compareAndSet(false, true))
        {
            // Reached only on the false-to-true transition; calling start while already started
            // returns without effect.
            Logger.info(TAG, "Frame grabber is starting");
            try
            {
                ArrayList<Integer> camerasWithFacing = findCamerasWithFacing(facing);
                if (!camerasWithFacing.isEmpty())
                {
                    // A GL texture name is generated only to construct the SurfaceTexture used as
                    // preview target.
                    glTextures_ = new int[1];
                    GLES20.glGenTextures(1, glTextures_, 0);
                    surfaceTexture_ = new SurfaceTexture(glTextures_[0]);

                    // Uses the single id findCamerasWithFacing returned.
                    cameraId_ = camerasWithFacing.get(0);
                    camera_ = Camera.open(cameraId_);
                    // Clear any previous preview callback
                    camera_.setPreviewCallbackWithBuffer(null);
                    Camera.Parameters cameraParameters = camera_.getParameters();
                    // The requested width and height are replaced by the nearest supported preview
                    // size.
                    Camera.Size bestCameraSize = findBestFittingCameraSize(cameraParameters, width, height);
                    width = bestCameraSize.width;
                    height = bestCameraSize.height;
                    // NV21 is preferred; if the camera lacks it, the first format it lists is
                    // used.
                    int imageFormat = findBestFittingImageFormat(cameraParameters, ImageFormat.NV21);
                    Logger.info(TAG, "Negotiated camera resolution is [" + width + "x" + height + "]."
                            + " Image format is [" + imageFormat + "]");
                    cameraParameters.setPreviewSize(width, height);
                    cameraParameters.setPreviewFormat(imageFormat);
                    cameraParameters.setPreviewFrameRate(framerate);

                    if (cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                    {
                        cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }

                    camera_.setParameters(cameraParameters);

                    // Parameters are read back because the camera may not apply exactly what was
                    // set.
                    Camera.Parameters actualParameters = camera_.getParameters();
                    Camera.Size actualSize = actualParameters.getPreviewSize();

                    // A size mismatch only warns; everything below uses actualSize.
                    if (actualSize.width != width || actualSize.height != height)
                    {
                        String message = "Reported size does not match what we requested."
                            + " Wanted [" + width + "x" + height + "], got [" + actualSize.width + "x" + actualSize.height + "]";
                        Logger.warn(TAG, message);
                    }


                    if (actualParameters.getPreviewFrameRate() != framerate)
                    {
                        String message = "Reported frame rate does not match what we requested."
                            + " Wanted [" + framerate + "],"
                            + " got [" + actualParameters.getPreviewFrameRate() + "]";
                        Logger.warn(TAG, message);
                    }

                    int actualImageFormat = actualParameters.getPreviewFormat();
                    // A format mismatch aborts the start, since buffer sizes and the native pixel
                    // format depend on it.
                    if (actualImageFormat != imageFormat)
                    {
                        String message = "Bad reported image format, wanted [" + imageFormat + "]"
                                + " got [" + actualImageFormat + "]";
                        Logger.error(TAG, message);
                        throw new UnsupportedOperationException(message);
                    }

                    // For NV21 at 640x480, 12 bits per pixel gives 460800, matching the 3/2 rule;
                    // a format with any other bit depth fails the check below.
                    int calculatedSize = actualSize.width * actualSize.height * ImageFormat.getBitsPerPixel(actualImageFormat) / 8;
                    int expectedSize = actualSize.width * actualSize.height * 3 / 2;
                    if (calculatedSize != expectedSize)
                    {
                        String message = "Bad calculated size. Should have been "
                        + "[" + expectedSize + "]"
                        + " but got "
                        + "[" + calculatedSize + "]";
                        Logger.warn(TAG, message);
                        throw new UnsupportedOperationException(message);
                    }

                    // Built from the sizes the camera reported, so the per-frame size check uses
                    // the same byte count as the buffers.
                    frameCatcher_ = new FrameCatcher(actualSize.width, actualSize.height, actualImageFormat, framerate);
                    // Rotation is computed before preview starts, so the first frames carry it.
                    updateRequiredRotation();

                    try
                    {
                        // An IOException here is logged and rethrown, reaching the outer catch,
                        // which releases the camera.
                        camera_.setPreviewTexture(surfaceTexture_);
                    }
                    catch (IOException e)
                    {
                        Logger.error(TAG, "Failed to set preview texture.", e);
                        throw e;
                    }

                    // Allocates the preview buffers and registers the frame catcher.
                    setupCallback(camera_, frameCatcher_, calculatedSize);

                    // start preview, this will fire up frame callbacks
                    camera_.startPreview();

                    // Subscribe to orientation changed notifications
                    orientationEventListener_ = new OrientationEventListener(AndroidContext.getContext())
                    {
                        @Override
                        public void onOrientationChanged(int orientation)
                        {
                            // just update the capture orientation here
                            try
                            {
                                // Recomputed from the display rotation on each orientation event;
                                // the event's own angle is not used.
                                updateRequiredRotation();
                            }
                            catch (Exception e)
                            {
                                Logger.error(TAG, "Failed to update required rotation", e);
                            }
                        }
                    };
                    // Without enable() the listener receives no orientation events.
                    orientationEventListener_.enable();

                    Logger.info(TAG, "Frame grabber has started");
                }
                else
                {
                    Logger.error(TAG, "No camera found with facing [" + Integer.toString(facing) + "]");
                    // With no matching camera the flag is reset and start returns normally without
                    // throwing.
                    isStarted_.set(false);
                }
            }
            catch (Exception e)
            {
                Logger.error(TAG, "Caught exception in start()", e);
                // Release the camera a failed start opened, so that it can be started again
                if (camera_ != null)
                {
                    camera_.release();
                    camera_ = null;
                }
                // Clearing the flag lets a later start() try again.
                isStarted_.set(false);
                throw e;
            }
        }
    }

    /**
     * Shuts down camera
     * @throws Exception if camera fails to close releasing all resources
     */
    public synchronized void stop() throws Exception
    {
        Logger.info(TAG, "camera grabber: stop()");
        // Acts only on the true-to-false transition; stop when not started does nothing.
        if (isStarted_.compareAndSet(true, false))
        {
            try
            {
                Logger.info(TAG, "Frame grabber is stopping");
                // The listener is disabled first so no rotation update runs while the camera is
                // being torn down.
                orientationEventListener_.disable();
                camera_.stopPreview();
                camera_.setPreviewTexture(null);
                camera_.setPreviewCallbackWithBuffer(null);

                if (glTextures_ != null)
                {
                    GLES20.glDeleteTextures(1, glTextures_, 0);
                    glTextures_ = null;
                }

                camera_.release();
                // Stopping the catcher makes any later callback return without touching the
                // camera.
                frameCatcher_.stop();
                camera_ = null;
                frameCatcher_ = null;

                // The SurfaceTexture is released only after the camera has been detached from it
                // and released.
                surfaceTexture_.release();
                surfaceTexture_ = null;
                Logger.info(TAG, "Frame grabber has stopped");
            }
            catch (Exception e)
            {
                Logger.error(TAG, "Caught exception in stop()", e);
                throw e;
            }
        }
    }


    /**
     * Sets flash mode of the camera
     *
     * @param mode can be any string value recognizable by camera environment
     */
    public void setFlashMode(final String mode)
    {
        try
        {
            // If camera_ is null, before start or after stop, the exception is caught and logged
            // as a warning.
            Camera.Parameters params = camera_.getParameters();
            params.setFlashMode(mode);
            camera_.setParameters(params);
        }
        catch (Exception e)
        {
            Logger.warn(TAG, String.format("Skipped flash mode change request to '%s'. Raised exception: '%s'", mode, e.toString()));
        }
    }

    @Override
    public void finalize()
    {
        try
        {
            // Any exception from stop() is swallowed so finalization does not fail.
            stop();
        }
        catch (final Exception e)
        {
            // Do nothing.
        }
    }


    /**
     * Native method that sends frame pixels and parameters to native code
     *
     * @param nativePlugin Native video source instance to call callback on
     * @param pixelData pixel data array
     * @param width frame width
     * @param height frame height
     * @param dataLength full length of pixel data array
     * @param pixelFormat pixel color format
     * @param requiredRotation frame rotation, should be ether 0, 90, 180, 270 degrees
     */
    private synchronized native void onFrameReceived(long nativePlugin, byte[] pixelData, long width, long height, long dataLength,
            int pixelFormat, int requiredRotation);

    /**
     * Matches the larger desired side against each size's width and the smaller against its
     * height, so a 480x640 request is scored like 640x480. The score is the sum of absolute
     * differences; a tie keeps the earlier size, and null is returned when the list is empty.
     * Example: for 1280x720, 1280x960 scores 240 and 1024x768 scores 304, so 1280x960 wins.
     */
    private Camera.Size findBestFittingCameraSize(Camera.Parameters cameraParameters, int desiredWidth, int desiredHeight)
    {
        Camera.Size bestMatchingSize = null;

        int largerDesiredSide = Math.max(desiredWidth, desiredHeight);
        int smallerDesiredSide = Math.min(desiredWidth, desiredHeight);

        List<Camera.Size> supportedSizes = cameraParameters.getSupportedPreviewSizes();
        int minDistance = Integer.MAX_VALUE;

        for (Camera.Size trySize : supportedSizes)
        {
            int widthDiff = Math.abs(trySize.width - largerDesiredSide);
            int heightDiff = Math.abs(trySize.height - smallerDesiredSide);
            int currentDistance = widthDiff + heightDiff;

            if (currentDistance < minDistance)
            {
                minDistance = currentDistance;
                bestMatchingSize = trySize;
            }
        }

        return bestMatchingSize;
    }

    private int findBestFittingImageFormat(Camera.Parameters cameraParameters, int desiredFormat)
    {
        // Make sure it's a supported frame format. default to any of the formats it supports if not
        List<Integer> supportedFormats = cameraParameters.getSupportedPreviewFormats();
        HashSet<Integer> supportedFormatSet = new HashSet<>(supportedFormats);
        int imageFormat;
        if (supportedFormatSet.contains(desiredFormat))
        {
            imageFormat = desiredFormat;
        }
        else
        {
            // Falls back to the first format the camera lists.
            imageFormat = supportedFormats.get(0);
        }
        return imageFormat;
    }
}
