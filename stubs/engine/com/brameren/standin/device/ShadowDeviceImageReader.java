/*
 * Device stand-in: Robolectric's ShadowImageReader plus what it lacks. An image that a producer queued carries the
 * monotonic time it was queued at, as a phone's does, and its pixels in one plane (RGBA 8888, the format the
 * project reads; black, since GL draws nothing here).
 */
package com.brameren.standin.device;

import android.media.Image;
import android.media.ImageReader;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;

@Implements(ImageReader.class)
public class ShadowDeviceImageReader extends ShadowImageReader {
    private static final int BYTES_PER_PIXEL = 4;

    @RealObject
    private ImageReader reader;

    @Implementation
    @Override
    protected int nativeImageSetup(Image image) {
        final int status = super.nativeImageSetup(image);
        if (status == 0) {
            ReflectionHelpers.setField(image, "mTimestamp", SystemClock.uptimeMillis() * 1000000L);
            // One plane of width times four bytes per row is built whatever the reader's format,
            // while a real ImageReader gives three planes for YUV_420_888.
            final int rowStride = reader.getWidth() * BYTES_PER_PIXEL;
            final Class<?> planeType = ReflectionHelpers.loadClass(getClass().getClassLoader(),
                    "android.media.ImageReader$SurfaceImage$SurfacePlane");
            final Object planes = Array.newInstance(planeType, 1);
            Array.set(planes, 0, ReflectionHelpers.callConstructor(planeType,
                    ClassParameter.from(image.getClass(), image), ClassParameter.from(int.class, rowStride),
                    ClassParameter.from(int.class, BYTES_PER_PIXEL),
                    ClassParameter.from(ByteBuffer.class, ByteBuffer.allocateDirect(rowStride * reader.getHeight()))));
            ReflectionHelpers.setField(image, "mPlanes", planes);
        }
        return status;
    }
}
