package com.brameren.media.android;

import android.view.SurfaceHolder;

import com.brameren.environment.Logger;
import com.brameren.media.IRenderDeviceListener;
import com.brameren.media.video.AspectRatioMode;
import com.brameren.system.PhenixRuntimeException;

final class PlayerRenderDeviceFactory {
    private static final String TAG = PlayerRenderDeviceFactory.class.getSimpleName();
    private static final IPlayerRenderDeviceFactory[] PLAYER_RENDER_DEVICE_FACTORIES =  new IPlayerRenderDeviceFactory[]{
            // Order matters: First in the list will be given preference
            // We will attempt to instantiate the ExoPlayer first
            new com.brameren.media.android.exoplayer2.PlayerRenderDeviceFactory(),
            // But will default to MediaPlayer if Exoplayer is unavailable or unsupported
            new com.brameren.media.android.mediaplayer.PlayerRenderDeviceFactory()
    };

    /**
     * Instantiates a new IPlayerRenderDevice based on the platform and available SDKs.
     * Method will throw an UnsupportedOperationException if no implementation have been found.
     *
     * @param renderDeviceListener      ref to listener
     * @param playlist                  ref source uri
     * @param widevineServiceCertificate used for dash playlists
     * @param aspectRatioMode           ref
     * @param surfaceHolder             ref
     * @return                          implementation of IPlayerRenderDevice
     */
    static IPlayerRenderDevice createPlayerRenderDevice(
            final IRenderDeviceListener renderDeviceListener,
            final String playlist, final String widevineServiceCertificate,
            final AspectRatioMode aspectRatioMode, final SurfaceHolder surfaceHolder) {

        // Factories are tried in array order, and the first one that returns a device wins.
        for (IPlayerRenderDeviceFactory playerRenderDeviceFactory: PLAYER_RENDER_DEVICE_FACTORIES) {
            // Only the two checked factory exceptions fall through to the next entry. Any runtime
            // exception, such as an unsupported media type, propagates at once.
            try {
                return playerRenderDeviceFactory.tryCreatePlayerRenderDevice(renderDeviceListener,
                        playlist,  widevineServiceCertificate, aspectRatioMode, surfaceHolder);
            } catch (IPlayerRenderDeviceFactory.UnsupportedVersionException e) {
                // An ExoPlayer version error aborts the search, so MediaPlayer is not tried as a
                // fallback when ExoPlayer is present but too old.
                if (e instanceof com.brameren.media.android.exoplayer2.PlayerRenderDeviceFactory.ExoplayerVersionException) {
                    // Critical error. Likely bad exoplayer setup
                    throw new PhenixRuntimeException("Can't start playback. Your Exoplayer version is not supported.",  e);
                }
                // Otherwise not critical: try the next implementation
                Logger.debug(TAG, e.getMessage());
            } catch (IPlayerRenderDeviceFactory.ImplementationNotFoundException e) {
                // there is no problem in using a secondary option. No need to share exception's stack trace.
                Logger.debug(TAG, e.getMessage());
            }
        }

        // If we got here, then no implementation was available
        throw new UnsupportedOperationException("Cannot find an available player");
    }
}
