/*
 * Process-wide static holder for the app's Context and MediaProjection. Each getter and setter is
 * synchronized on the class, so a value set on one thread is seen by a getter on another. Nothing
 * here checks for null: each getter returns null until its setter has been called, and a later set
 * replaces the earlier value.
 */
package com.brameren.environment.android;

import android.content.Context;
import android.media.projection.MediaProjection;

/**
 * Holds what the app hands to the SDK: its Context and, for screen capture, its MediaProjection.
 */
public final class AndroidContext {
    private static Context context;
    private static MediaProjection mediaProjection;

    /**
     * Sets the app's context. Call before creating any PCast.
     *
     * @param applicationContext the app's context
     */
    public static synchronized void setContext(Context applicationContext) {
        context = applicationContext;
    }

    /**
     * Sets the media projection that screen capture records from.
     *
     * @param projection a media projection granted to the app, or null
     */
    public static synchronized void setMediaProjection(MediaProjection projection) {
        mediaProjection = projection;
    }

    /**
     * Returns the app's context.
     */
    public static synchronized Context getContext() {
        return context;
    }

    /**
     * Returns the media projection for screen capture, or null when none is set.
     */
    public static synchronized MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private AndroidContext() {
    }
}
