/*
 * Decides whether ExoPlayer 2 can be used and, if it can, builds the render device for it.
 * tryCreatePlayerRenderDevice reads the library version by reflection and rejects versions below
 * the minimum with ExoplayerVersionException. It then picks a player factory from the playlist's
 * content type, constructs PlayerRenderDevice and calls prepare. Missing library classes or fields
 * surface as ImplementationNotFoundException, which a caller can treat as a reason to try another
 * player. Only DASH playlists are accepted; any other type throws PhenixRuntimeException.
 */
package com.brameren.media.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Util;
import com.brameren.environment.Logger;
import com.brameren.environment.android.AndroidContext;
import com.brameren.media.IRenderDeviceListener;
import com.brameren.media.android.IPlayerRenderDevice;
import com.brameren.media.android.IPlayerRenderDeviceFactory;
import com.brameren.media.android.exoplayer2.dashdrm.DashDrmPlayerFactory;
import com.brameren.media.video.AspectRatioMode;
import com.brameren.system.PhenixRuntimeException;

import java.lang.reflect.Field;
import java.util.Locale;

public final class PlayerRenderDeviceFactory implements IPlayerRenderDeviceFactory {

    private static final String TAG = PlayerRenderDeviceFactory.class.getSimpleName();
    /**
     * Built once at class load from the device's Android release string.
     */
    private final static String USER_AGENT = "Phenix (Android " + Build.VERSION.RELEASE + ")";
    /**
     * Compared against ExoPlayerLibraryInfo.VERSION_INT: an installed value of 2006000 is
     * rejected, while 2006001 or higher passes.
     */
    private static final int MIN_SUPPORTED_EXOPLAYER2_VERSION = 2006001;

    @Override
    public IPlayerRenderDevice tryCreatePlayerRenderDevice(
            final IRenderDeviceListener renderDeviceListener,
            final String playlist, final String widevineServiceCertificate,
            final AspectRatioMode ignoredAspectRatioMode,
            final SurfaceHolder surfaceHolder)
            throws UnsupportedVersionException, ImplementationNotFoundException {

        PlayerRenderDevice renderDevice;

        int exoPlayerVersion = getExoPlayerVersion();
        Logger.info(TAG, "Found ExoPlayer2 version [2.6.1]");
        // Check to see if the user uses an old version of Exoplayer
        validateExoVersion(exoPlayerVersion);

        // Throws PhenixRuntimeException for non-DASH playlists, and only after the version checks
        // have passed.
        ExoplayerFactory factory = createFactory(AndroidContext.getContext(), playlist, USER_AGENT);
        renderDevice = new PlayerRenderDevice(factory, surfaceHolder, renderDeviceListener);
        // prepare only posts player creation to the device's worker thread, so the device is
        // returned before its player exists.
        renderDevice.prepare();
        return renderDevice;
    }

    private int getExoPlayerVersion() throws ImplementationNotFoundException {
        try {
            // Loading the class by name lets a missing ExoPlayer dependency become a checked
            // exception instead of a class loading error at link time.
            Class<?> exoPlayerLibraryInfoClass = getClass().getClassLoader().loadClass("com.google.android.exoplayer2.ExoPlayerLibraryInfo");
            Field field = exoPlayerLibraryInfoClass.getField("VERSION_INT");
            // The target is null because VERSION_INT is read as a static field.
            return field.getInt(null);
        } catch (ClassNotFoundException ex) {
            throw new ImplementationNotFoundException(String.format("%s not found. Please check dependencies", "com.google.android.exoplayer2.ExoPlayerLibraryInfo"));
        } catch (NoSuchFieldException ex) {
            throw new ImplementationNotFoundException(String.format("%s#%s not found", "com.google.android.exoplayer2.ExoPlayerLibraryInfo", "VERSION_INT"));
        } catch (IllegalAccessException ex) {
            throw new ImplementationNotFoundException(String.format("Can't read %s#%s", "com.google.android.exoplayer2.ExoPlayerLibraryInfo", "VERSION_INT"));
        }
    }

    private void validateExoVersion(final int versionInt) throws UnsupportedVersionException {
        if (versionInt < MIN_SUPPORTED_EXOPLAYER2_VERSION) {
            throw new ExoplayerVersionException(String.format(Locale.getDefault(), "ExoPlayer2 installed version is [%s], which is lower than required [%s]",
                    versionInt, MIN_SUPPORTED_EXOPLAYER2_VERSION));
        }
    }

    private ExoplayerFactory createFactory(final Context context, final String manifestUrl,
                                           final String userAgent) {
        // The content type is inferred from the last path segment alone, so the query string has
        // no effect; for example, a path ending in manifest.mpd maps to DASH.
        int type = Util.inferContentType(Uri.parse(manifestUrl).getLastPathSegment());
        switch (type) {
            case C.TYPE_DASH:
                return new DashDrmPlayerFactory(context, manifestUrl, userAgent);
            default: {
                throw new PhenixRuntimeException(String.format(Locale.getDefault(),"Unsupported media type [%s]. Uri [%s]", type, manifestUrl));
            }
        }
    }

    /**
     * Non-static inner class, so constructing one needs a factory instance, which
     * validateExoVersion has. Its distinct type lets the caller treat an outdated ExoPlayer as
     * fatal rather than falling back to another player.
     */
    public class ExoplayerVersionException extends UnsupportedVersionException {
        public ExoplayerVersionException(String message) {
            super(message);
        }

        public int getMinSupportedVersion() { return MIN_SUPPORTED_EXOPLAYER2_VERSION;  }
    }
}
