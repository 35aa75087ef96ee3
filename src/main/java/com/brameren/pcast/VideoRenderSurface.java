/*
 * Carries the SurfaceHolder that a renderer draws into. The holder is stored as given and returned
 * unchanged.
 */
package com.brameren.pcast;

import android.view.SurfaceHolder;

/**
 * The app's surface that a renderer draws video into.
 */
public final class VideoRenderSurface {
    private final SurfaceHolder surfaceHolder;

    /**
     * @param surfaceHolder holder of the app's render surface
     */
    public VideoRenderSurface(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    /**
     * Returns the SurfaceHolder given at construction.
     */
    public SurfaceHolder getSurface() {
        return surfaceHolder;
    }
}
