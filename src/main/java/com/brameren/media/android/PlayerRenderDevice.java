/*
 * Bridges native code to a concrete Android player. Each play asks PlayerRenderDeviceFactory for a
 * fresh implementation and passes this object as its listener. Status changes and failures coming
 * back through that listener are forwarded straight to native methods. play, stop and release are
 * synchronized, and each first tears down the current implementation through
 * ensureStoppedAndReleased, so at most one implementation is held at a time. The stored playlist,
 * certificate, aspect ratio mode and surface holder are reused for every new implementation.
 */
package com.brameren.media.android;

import android.view.SurfaceHolder;

import com.brameren.environment.JavaObject;
import com.brameren.environment.Logger;
import com.brameren.media.IRenderDeviceListener;
import com.brameren.media.RenderDevicePlaybackStatus;
import com.brameren.media.video.AspectRatioMode;

final class PlayerRenderDevice extends JavaObject implements IPlayerRenderDevice, IRenderDeviceListener {
    private static final String TAG = PlayerRenderDevice.class.getSimpleName();

    private final String playlist;
    private final String widevineServiceCertificate;
    private final AspectRatioMode aspectRatioMode;

    /**
     * Current player built by play; null before the first play and after any stop or release.
     */
    private IPlayerRenderDevice renderDeviceImplementation;
    /**
     * Cleared by release, so a play after release hands a null holder to the factory.
     */
    private SurfaceHolder surfaceHolder;

    public PlayerRenderDevice(final long jniInstance, final String playlist,
                              final String widevineServiceCertificate, final AspectRatioMode aspectRatioMode,
                              final SurfaceHolder surfaceHolder) {
        super(jniInstance);
        this.playlist = playlist;
        this.widevineServiceCertificate = widevineServiceCertificate;
        this.aspectRatioMode = aspectRatioMode;
        this.surfaceHolder = surfaceHolder;
    }

    @Override
    public synchronized void play() {
        Logger.debug(TAG, "PlayerRenderDevice.play");
        // Make sure any previous playback is stopped and released
        ensureStoppedAndReleased();

        // A new implementation is built on every play. Any failure, including "no player found",
        // is logged and reported to native code as a permanent failure, so callers of play never
        // see an exception.
        try {
            renderDeviceImplementation = PlayerRenderDeviceFactory.createPlayerRenderDevice(this,playlist,
                    widevineServiceCertificate, aspectRatioMode, surfaceHolder);
            Logger.debug(TAG, "Render device created: " + renderDeviceImplementation);
            renderDeviceImplementation.play();
        } catch (Exception e) {
            Logger.error(TAG, "Playback failed", e);
            onPermanentFailure(e);
        }
    }

    @Override
    public synchronized void stop() {
        Logger.debug(TAG, "PlayerRenderDevice.stop");
        ensureStoppedAndReleased();
    }

    @Override
    public synchronized void release() {
        Logger.debug(TAG, "PlayerRenderDevice.release");
        ensureStoppedAndReleased();
        surfaceHolder = null;
    }

    /**
     * Unlike play, stop and release, the callbacks take no lock and go straight to native code.
     */
    @Override
    public void onPlaybackStatusChanged(RenderDevicePlaybackStatus renderDevicePlaybackStatus) {
        onPlaybackStatusChangedNative(renderDevicePlaybackStatus);
    }

    @Override
    public void onPermanentFailure(Exception exception) {
        // Native code receives only the exception's toString text, not its stack trace.
        onPermanentFailureNative(exception.toString());
    }

    @Override
    public void onPermanentFailure(String message) {
        onPermanentFailureNative(message);
    }

    private native void onPlaybackStatusChangedNative(RenderDevicePlaybackStatus playbackStatus);

    private native void onPermanentFailureNative(String message);

    /**
     * Stops before releasing and nulls the field afterwards, so a second call finds nothing and
     * does nothing.
     */
    private synchronized final void ensureStoppedAndReleased() {
        if (renderDeviceImplementation != null) {
            renderDeviceImplementation.stop();
            renderDeviceImplementation.release();
            renderDeviceImplementation = null;
        }
    }
}
