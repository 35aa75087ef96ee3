/*
 * Creates the MediaPlayer-backed render device. It throws UnsupportedVersionException below API
 * level 21; otherwise it rewrites the manifest URI toward HLS, logs a warning on each creation and
 * returns a device that is already preparing.
 */
package com.brameren.media.android.mediaplayer;

import android.os.Build;
import android.view.SurfaceHolder;

import com.brameren.environment.Logger;
import com.brameren.media.IRenderDeviceListener;
import com.brameren.media.android.IPlayerRenderDevice;
import com.brameren.media.android.IPlayerRenderDeviceFactory;
import com.brameren.media.video.AspectRatioMode;

public final class PlayerRenderDeviceFactory implements IPlayerRenderDeviceFactory {

    private static final String TAG = PlayerRenderDeviceFactory.class.getSimpleName();
    /**
     * Compared against Build.VERSION.SDK_INT: level 19 throws, while 21 and above go on to create
     * the device.
     */
    private static final int MIN_API_LEVEL_FOR_MEDIAPLAYER_RENDERER = 21;

    @Override
    public IPlayerRenderDevice tryCreatePlayerRenderDevice(final IRenderDeviceListener renderDeviceListener, final String uri,
                                                           final String widevineServiceCertificate, final AspectRatioMode aspectRatioMode,
                                                           final SurfaceHolder surfaceHolder) throws IPlayerRenderDeviceFactory.UnsupportedVersionException {
        if (Build.VERSION.SDK_INT < MIN_API_LEVEL_FOR_MEDIAPLAYER_RENDERER) {
            throw new IPlayerRenderDeviceFactory.UnsupportedVersionException("MediaPlayer fallback is not supported for API level [" +
                    Build.VERSION.SDK_INT + "], minimum is [" + MIN_API_LEVEL_FOR_MEDIAPLAYER_RENDERER +
                    "]. Deploy your app with ExoPlayer");
        }
        // Point DASH manifest URIs at the HLS manifest instead
        final String hlsUri = uri.replace(".mpd", ".m3u8");
        // Logged on every successful call, just before the device is built.
        Logger.warn(TAG, "We were not able to locate ExoPlayer v2 in the classpath. " +
                "Some features, like DRM, might not be available. " +
                "Instead we'll use Android MediaPlayer.");
        // Failures inside the device constructor reach the listener before this returns; no
        // exception escapes for them.
        return new PlayerRenderDevice(hlsUri, aspectRatioMode, surfaceHolder, renderDeviceListener);
    }

}
