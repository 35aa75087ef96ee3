/*
 * Engine stand-in: the native side of PlayerRenderDevice, which plays a stream URI into a surface for the engine.
 * It keeps the last playback status and permanent failure each device reported, and passes them on to the listener
 * set on that device, on the main looper as the engine would.
 */
package com.brameren.media.android;

import android.view.SurfaceHolder;

import com.brameren.media.RenderDevicePlaybackStatus;
import com.brameren.media.video.AspectRatioMode;
import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(PlayerRenderDevice.class)
public class ShadowPlayerRenderDevice {
    /** Hears what one device reports (on the main looper). */
    public interface Listener {
        void onStatus(RenderDevicePlaybackStatus status);

        void onPermanentFailure(String message);
    }

    private volatile Listener listener;
    private volatile RenderDevicePlaybackStatus lastStatus;
    private volatile String lastFailure;

    /** Makes a device for the engine object with this handle, through the device's public constructor. */
    public static IPlayerRenderDevice create(long handle, String playlist, AspectRatioMode mode, SurfaceHolder holder) {
        return new PlayerRenderDevice(handle, playlist, null, mode, holder);
    }

    /** Sets (or, with null, clears) the listener of a device made by {@link #create}. */
    public static void setListener(IPlayerRenderDevice device, Listener listener) {
        of(device).listener = listener;
    }

    /** The last status the device reported, or null. */
    public static RenderDevicePlaybackStatus getLastStatus(IPlayerRenderDevice device) {
        return of(device).lastStatus;
    }

    /** The last permanent failure the device reported, or null. */
    public static String getLastFailure(IPlayerRenderDevice device) {
        return of(device).lastFailure;
    }

    @Implementation
    protected void onPlaybackStatusChangedNative(final RenderDevicePlaybackStatus playbackStatus) {
        lastStatus = playbackStatus;
        final Listener current = listener;
        if (current != null) {
            EnginePlatform.post(() -> current.onStatus(playbackStatus));
        }
    }

    @Implementation
    protected void onPermanentFailureNative(final String message) {
        lastFailure = message;
        final Listener current = listener;
        if (current != null) {
            EnginePlatform.post(() -> current.onPermanentFailure(message));
        }
    }

    private static ShadowPlayerRenderDevice of(IPlayerRenderDevice device) {
        return Shadow.extract(device);
    }
}
