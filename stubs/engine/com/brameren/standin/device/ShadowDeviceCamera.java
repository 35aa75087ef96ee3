/*
 * Device stand-in: Robolectric's ShadowCamera plus what it lacks, the open cameras by ID, so that a test can feed
 * the preview frames of the camera the app opened, as the phone would (ShadowCamera.invokePreviewCallback).
 */
package com.brameren.standin.device;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {
    private static final Map<Integer, Camera> openCameras = new ConcurrentHashMap<>();

    /** The camera with this ID that was opened last, or null. */
    public static Camera opened(int cameraId) {
        return openCameras.get(cameraId);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        final Camera camera = ShadowCamera.open(cameraId);
        openCameras.put(cameraId, camera);
        return camera;
    }
}
