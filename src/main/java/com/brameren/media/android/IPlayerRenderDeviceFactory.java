package com.brameren.media.android;

import android.view.SurfaceHolder;

import com.brameren.media.IRenderDeviceListener;
import com.brameren.media.video.AspectRatioMode;

/**
 * Each implementation either builds a device or throws one of the two checked exceptions below,
 * which the caller reads as "try the next factory".
 */
public interface IPlayerRenderDeviceFactory {
    /**
     * Method throws {@link UnsupportedVersionException} if underlying playback player is not supported
     * and {@link ImplementationNotFoundException} if player implementation is not found
     *
     * @param renderDeviceListener        ref
     * @param playlist                    ref
     * @param widevineServiceCertificate  ref
     * @param aspectRatioMode             ref
     * @param surfaceHolder               ref
     * @return                            new {@link IPlayerRenderDevice} implementation
     * @throws UnsupportedVersionException underlying player version is not supported
     * @throws ImplementationNotFoundException PlayerRenderDevice implementation was not found
     */
    IPlayerRenderDevice tryCreatePlayerRenderDevice(final IRenderDeviceListener renderDeviceListener,
                                                    final String playlist, final String widevineServiceCertificate,
                                                    final AspectRatioMode aspectRatioMode, final SurfaceHolder surfaceHolder)
            throws UnsupportedVersionException, ImplementationNotFoundException;

    /**
     * Thrown when the player library is present but its version is rejected. Subclasses may be
     * treated as fatal rather than skipped.
     */
    class UnsupportedVersionException extends Exception {
        public UnsupportedVersionException(final String message) {
            super(message);
        }
    }

    /**
     * Thrown when the player library is absent or cannot be read. The caller skips to the next
     * factory.
     */
    class ImplementationNotFoundException extends Exception {
        public ImplementationNotFoundException(final String message) {
            super(message);
        }
    }
}
