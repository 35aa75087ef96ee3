/*
 * Device stand-in: Robolectric's ShadowEGL14 plus what it lacks. Its one config has the attributes of a phone's
 * RGBA 8888 window config (SurfaceRenderingContext reads them), a window surface's eglSwapBuffers queues the
 * drawn buffer to the window's Surface, as a phone's does (GL itself draws nothing here), and a window surface lasts
 * until eglDestroySurface.
 */
package com.brameren.standin.device;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(EGL14.class)
public class ShadowDeviceEGL14 extends ShadowEGL14 {
    private static final Map<Long, Surface> windows = new ConcurrentHashMap<>();

    /** Queues a buffer to the Surface, as its producer does: a SurfaceTexture hears of a new frame. */
    static void queueBuffer(Surface surface) {
        final SurfaceTexture texture = ((ShadowSurface) Shadow.extract(surface)).getSurfaceTexture();
        if (texture != null) {
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        } else {
            final Canvas canvas = surface.lockCanvas(null);
            surface.unlockCanvasAndPost(canvas);
        }
    }

    @Implementation
    protected static boolean eglGetConfigAttrib(EGLDisplay dpy, EGLConfig config, int attribute, int[] value, int offset) {
        switch (attribute) {
            case EGL14.EGL_RED_SIZE:
            case EGL14.EGL_GREEN_SIZE:
            case EGL14.EGL_BLUE_SIZE:
            case EGL14.EGL_ALPHA_SIZE:
                value[offset] = 8;
                break;
            case EGL14.EGL_NATIVE_VISUAL_ID:
                value[offset] = PixelFormat.RGBA_8888;
                break;
            case EGL14.EGL_RENDERABLE_TYPE:
                value[offset] = EGL14.EGL_OPENGL_ES2_BIT;
                break;
            case EGL14.EGL_SURFACE_TYPE:
                value[offset] = EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT;
                break;
            // Any other attribute reads as 0 and the call always returns true, while EGL returns
            // false with EGL_BAD_ATTRIBUTE for an attribute it does not know.
            default:
                value[offset] = 0;
        }
        return true;
    }

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay dpy, EGLConfig config, Object win, int[] attribList,
                                                       int offset) {
        final long handle = EnginePlatform.newHandle();
        // Only a Surface is taken here (anything else fails the cast), though EGL14 also accepts a
        // SurfaceView, SurfaceHolder or SurfaceTexture; the config and attribute list are ignored.
        windows.put(handle, (Surface) win);
        return ReflectionHelpers.callConstructor(EGLSurface.class, ClassParameter.from(long.class, handle));
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay dpy, EGLSurface surface) {
        return windows.remove(surface.getNativeHandle()) != null;
    }

    /** The window surfaces made and not yet destroyed. */
    public static int windowSurfaceCount() {
        return windows.size();
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay dpy, EGLSurface surface) {
        final Surface window = windows.get(surface.getNativeHandle());
        if (window == null || !window.isValid()) {
            windows.remove(surface.getNativeHandle());
            return false;
        }
        queueBuffer(window);
        return true;
    }
}
