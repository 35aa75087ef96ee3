/*
 * Sets up an EGL display, an OpenGL ES 2 context and a window surface for an Android Surface,
 * choosing a config with exactly 8 bits per RGBA channel and the given native visual id. activate
 * binds the context and surface on the calling thread, deactivate unbinds them, and swapBuffers
 * presents the drawn frame. release destroys the surface and context. Construction throws
 * PhenixRuntimeException when the display, initialization or config search fails, and a failed
 * search first logs every available config.
 */
package com.brameren.media.opengl.android;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.brameren.environment.Logger;
import com.brameren.system.PhenixAssert;
import com.brameren.system.PhenixRuntimeException;

import java.util.Locale;

final class SurfaceRenderingContext {

    private static final String TAG = SurfaceRenderingContext.class.getSimpleName();
    /**
     * Created once in the constructor from the chosen config and destroyed in release.
     */
    private final EGLSurface targetSurfaceEgl_;
    /**
     * Cleared by release together with eglContext_.
     */
    private EGLDisplay eglDisplay_;
    /**
     * Null after release; activate and release use that as the released marker.
     */
    private EGLContext eglContext_;

    /**
     * One attribute with its required value; a config matches only on exact equality.
     */
    private class EglConfigConstraint {
        public int attribute;
        public int value;

        EglConfigConstraint(final int attribute, final int value) {
            this.attribute = attribute;
            this.value = value;
        }
    }

    /**
     * The steps run in order: display, initialize, choose config, create context, log its version,
     * create the window surface. The surface uses the same config as the context, so the two can
     * be bound together.
     */
    SurfaceRenderingContext(final Surface targetSurface, final int nativeVisualId) {
        eglDisplay_ = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay_ == null) {
            throw new PhenixRuntimeException("Unable to get default display");
        }
        GlUtilities.eglCheck("eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)");

        // eglInitialize writes the major version at offset 0 and the minor at offset 1 of the same
        // array.
        final int[] version = {0, 0};
        if (!EGL14.eglInitialize(eglDisplay_, version, 0, version, 1)) {
            throw new PhenixRuntimeException("Unable to initialize EGL");
        }
        GlUtilities.eglCheck("eglInitialize(eglDisplay_, version, 0, version, 1)");

        // Requests an OpenGL ES 2 client context.
        final int[] contextAttributes = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };

        // Each size must equal 8 exactly. A config with 8-bit colour but no alpha is rejected, and
        // so is one with a different native visual id.
        final EglConfigConstraint[] eglConfigConstraints = {
                new EglConfigConstraint(EGL14.EGL_RED_SIZE, 8),
                new EglConfigConstraint(EGL14.EGL_GREEN_SIZE, 8),
                new EglConfigConstraint(EGL14.EGL_BLUE_SIZE, 8),
                new EglConfigConstraint(EGL14.EGL_ALPHA_SIZE, 8),
                new EglConfigConstraint(EGL14.EGL_NATIVE_VISUAL_ID, nativeVisualId)
        };

        // Throws if no config satisfies every constraint.
        final EGLConfig eglConfig = chooseConfigMatchingConstraints(eglDisplay_, eglConfigConstraints);
        // EGL_NO_CONTEXT means this context shares no objects with any other.
        eglContext_ = EGL14.eglCreateContext(eglDisplay_, eglConfig, EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        GlUtilities.eglCheck("eglCreateContext(eglDisplay_, eglConfig, EGL14.EGL_NO_CONTEXT, contextAttributes, 0)");

        final int[] queryResult = {0};
        // The version actually granted is read back and logged.
        EGL14.eglQueryContext(eglDisplay_, eglContext_, EGL14.EGL_CONTEXT_CLIENT_VERSION, queryResult, 0);
        GlUtilities.eglCheck("eglQueryContext(eglDisplay_, eglContext_, EGL14.EGL_CONTEXT_CLIENT_VERSION, queryResult, 0)");
        Logger.info(TAG, "Initialized EGL context, client version " + queryResult[0]);

        final int[] surfaceAttributes = {EGL14.EGL_NONE};
        targetSurfaceEgl_ = EGL14.eglCreateWindowSurface(eglDisplay_, eglConfig,
                targetSurface, surfaceAttributes, 0);
        GlUtilities.eglCheck("eglCreateWindowSurface(eglDisplay_, eglConfig, targetSurface, surfaceAttributes, 0)");
    }

    /**
     * After release this logs an error and returns. Otherwise the window surface becomes both the
     * draw and read target.
     */
    public void activate() {
        if (eglContext_ == null) {
            Logger.error(TAG, "SurfaceRenderingContext.activate() called in uninitialized state");
            return;
        }
        EGL14.eglMakeCurrent(eglDisplay_, targetSurfaceEgl_, targetSurfaceEgl_, eglContext_);
        GlUtilities.eglCheck("eglMakeCurrent(eglDisplay_, targetSurfaceEgl_, targetSurfaceEgl_, eglContext_)");
    }

    /**
     * Unbinds the current context and surfaces for this display on the calling thread; there is no
     * released-state check.
     */
    public void deactivate() {
        EGL14.eglMakeCurrent(eglDisplay_,
                EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        GlUtilities.eglCheck("eglMakeCurrent(eglDisplay_, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)");
    }

    /**
     * A second call does nothing. The surface is destroyed before the context that renders into
     * it.
     */
    public void release() {
        if (eglContext_ != null) {
            EGL14.eglDestroySurface(eglDisplay_, targetSurfaceEgl_);
            EGL14.eglDestroyContext(eglDisplay_, eglContext_);
            eglContext_ = null;
            eglDisplay_ = null;
        }
    }

    /**
     * Presents the back buffer to the Surface; the context must be current with targetSurfaceEgl_.
     */
    public void swapBuffers() {
        EGL14.eglSwapBuffers(eglDisplay_, targetSurfaceEgl_);
        GlUtilities.eglCheck("eglSwapBuffers(eglDisplay_, targetSurfaceEgl_)");
    }

    /**
     * Every constraint must be readable and equal its value, and the first failure rejects the
     * config. An empty array matches any config.
     */
    private boolean isConfigMatchingConstraints(final EGLDisplay eglDisplay, final EGLConfig eglConfig,
                                                final EglConfigConstraint[] constraints) {
        for (int i = 0; i < constraints.length; i++) {
            final int attribute = constraints[i].attribute;
            final int[] value = {0};
            if (!EGL14.eglGetConfigAttrib(eglDisplay, eglConfig, attribute, value, 0)) {
                Logger.warn(TAG, "getConfigAttrib for attribute [" + attribute + "] failed");
                return false;
            }

            if (value[0] != constraints[i].value) {
                return false;
            }
        }

        return true;
    }

    private EGLConfig chooseConfigMatchingConstraints(final EGLDisplay eglDisplay,
                                                      final EglConfigConstraint[] constraints) {
        // eglChooseConfig only pre-filters to ES2-renderable configs. It treats colour sizes as
        // minimums, so the exact-value constraints are checked afterwards.
        final int[] attributes = new int[] {
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE };

        final int[] numConfigsRetVal = new int[1];
        numConfigsRetVal[0] = 0;

        // At most 256 configs are fetched; numConfigsRetVal receives the actual count.
        final EGLConfig[] eglConfigs = new EGLConfig[256];
        final boolean configRetrievalSucceeded =
                EGL14.eglChooseConfig(eglDisplay, attributes, 0, eglConfigs, 0,
                                      eglConfigs.length, numConfigsRetVal, 0);
        PhenixAssert.phenixAssert(configRetrievalSucceeded, "eglChooseConfig() failed to get configs");

        // The first match in the order EGL returned wins.
        for (int i = 0; i < numConfigsRetVal[0]; i++) {
            final EGLConfig eglConfig = eglConfigs[i];
            if (isConfigMatchingConstraints(eglDisplay, eglConfig, constraints)) {
                Logger.info(TAG, "Selected EGL config:");
                dumpConfig(eglDisplay, eglConfig);
                return eglConfig;
            }
        }

        // The full list is logged before throwing, so the log shows what the device offers.
        dumpAllEglConfigs(eglDisplay);
        throw new PhenixRuntimeException("Failed to find suitable EGL config");
    }

    private void dumpAllEglConfigs(final EGLDisplay eglDisplay) {
        Logger.info(TAG, "Available EGL configs:");

        // eglGetConfigs lists every config of the display, not only the ES2 ones, up to 256.
        final EGLConfig[] eglConfigs = new EGLConfig[256];
        final int[] numConfigsRetVal = new int[1];
        EGL14.eglGetConfigs(eglDisplay, eglConfigs, 0, eglConfigs.length,
                            numConfigsRetVal, 0);

        for (int i = 0; i < numConfigsRetVal[0]; i++) {
            Logger.info(TAG, "----------------------------------");
            dumpConfig(eglDisplay, eglConfigs[i]);
        }

        Logger.info(TAG, "----------------------------------");
    }

    private void dumpConfig(final EGLDisplay eglDisplay, final EGLConfig eglConfig) {
        // Paired by index with rawAttributeNames, so an attribute added here needs its name at the
        // same position there.
        final int[] rawAttributesList = {
                EGL14.EGL_ALPHA_SIZE,
                EGL14.EGL_ALPHA_MASK_SIZE,
                EGL14.EGL_BIND_TO_TEXTURE_RGB,
                EGL14.EGL_BIND_TO_TEXTURE_RGBA,
                EGL14.EGL_BLUE_SIZE,
                EGL14.EGL_BUFFER_SIZE,
                EGL14.EGL_COLOR_BUFFER_TYPE,
                EGL14.EGL_CONFIG_CAVEAT,
                EGL14.EGL_CONFIG_ID,
                EGL14.EGL_CONFORMANT,
                EGL14.EGL_DEPTH_SIZE,
                EGL14.EGL_GREEN_SIZE,
                EGL14.EGL_LEVEL,
                EGL14.EGL_LUMINANCE_SIZE,
                EGL14.EGL_MAX_PBUFFER_WIDTH,
                EGL14.EGL_MAX_PBUFFER_HEIGHT,
                EGL14.EGL_MAX_PBUFFER_PIXELS,
                EGL14.EGL_MAX_SWAP_INTERVAL,
                EGL14.EGL_MIN_SWAP_INTERVAL,
                EGL14.EGL_NATIVE_RENDERABLE,
                EGL14.EGL_NATIVE_VISUAL_ID,
                EGL14.EGL_NATIVE_VISUAL_TYPE,
                EGL14.EGL_RED_SIZE,
                EGL14.EGL_RENDERABLE_TYPE,
                EGL14.EGL_SAMPLE_BUFFERS,
                EGL14.EGL_SAMPLES,
                EGL14.EGL_STENCIL_SIZE,
                EGL14.EGL_SURFACE_TYPE,
                EGL14.EGL_TRANSPARENT_TYPE,
                EGL14.EGL_TRANSPARENT_RED_VALUE,
                EGL14.EGL_TRANSPARENT_GREEN_VALUE,
                EGL14.EGL_TRANSPARENT_BLUE_VALUE
        };

        final String[] rawAttributeNames = {
                "EGL_ALPHA_SIZE",
                "EGL_ALPHA_MASK_SIZE",
                "EGL_BIND_TO_TEXTURE_RGB",
                "EGL_BIND_TO_TEXTURE_RGBA",
                "EGL_BLUE_SIZE",
                "EGL_BUFFER_SIZE",
                "EGL_COLOR_BUFFER_TYPE",
                "EGL_CONFIG_CAVEAT",
                "EGL_CONFIG_ID",
                "EGL_CONFORMANT",
                "EGL_DEPTH_SIZE",
                "EGL_GREEN_SIZE",
                "EGL_LEVEL",
                "EGL_LUMINANCE_SIZE",
                "EGL_MAX_PBUFFER_WIDTH",
                "EGL_MAX_PBUFFER_HEIGHT",
                "EGL_MAX_PBUFFER_PIXELS",
                "EGL_MAX_SWAP_INTERVAL",
                "EGL_MIN_SWAP_INTERVAL",
                "EGL_NATIVE_RENDERABLE",
                "EGL_NATIVE_VISUAL_ID",
                "EGL_NATIVE_VISUAL_TYPE",
                "EGL_RED_SIZE",
                "EGL_RENDERABLE_TYPE",
                "EGL_SAMPLE_BUFFERS",
                "EGL_SAMPLES",
                "EGL_STENCIL_SIZE",
                "EGL_SURFACE_TYPE",
                "EGL_TRANSPARENT_TYPE",
                "EGL_TRANSPARENT_RED_VALUE",
                "EGL_TRANSPARENT_GREEN_VALUE",
                "EGL_TRANSPARENT_BLUE_VALUE"
        };

        // One array is reused for every read. Attributes that cannot be read are logged as read
        // failed instead of stopping the dump.
        final int[] retval = {0};
        for (int i = 0; i < rawAttributesList.length; i++) {
            final int currentAttribute = rawAttributesList[i];
            final String currentAttributeName = rawAttributeNames[i];

            if (EGL14.eglGetConfigAttrib(eglDisplay, eglConfig, currentAttribute, retval, 0)) {
                Logger.info(TAG, String.format(Locale.getDefault(), "  %s: [%d]\n",
                        currentAttributeName, retval[0]));
            } else {
                Logger.info(TAG, String.format(Locale.getDefault(), "  %s: [read failed]\n",
                        currentAttributeName));
            }
        }
    }

}
