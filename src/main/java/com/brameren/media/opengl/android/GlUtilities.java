/*
 * Static helpers for the GL code. Two check methods read the pending GLES or EGL error after an
 * operation and log it, without throwing. A third packs a float array into a direct, native-order
 * buffer for vertex data.
 */
package com.brameren.media.opengl.android;

import android.opengl.EGL14;
import android.opengl.GLES20;

import com.brameren.environment.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

final class GlUtilities {

    private static final String TAG = GlUtilities.class.getSimpleName();

    /**
     * Reads one error flag per call and logs it with the operation label; execution continues
     * either way.
     */
    public static void glCheck(final String op) {
        final int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Logger.error(TAG, "GLES error [" + error + "] on operation " + op);
        }
    }

    public static void eglCheck(final String op) {
        final int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            Logger.error(TAG, "EGL error [" + error + "] on operation " + op);
        }
    }

    public static ByteBuffer bufferFromFloatArray(final float[] values) {
        // Four bytes per float, so eight floats take 32 bytes. The buffer is direct and in native
        // order so GL can read it in place.
        final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(values.length * (Float.SIZE / Byte.SIZE));
        byteBuffer.order(ByteOrder.nativeOrder());
        final FloatBuffer buffer = byteBuffer.asFloatBuffer();
        buffer.put(values);
        // The returned byte buffer keeps position 0, because the puts advanced only the float
        // view.
        buffer.position(0);
        return byteBuffer;
    }

}
