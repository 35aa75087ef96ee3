/*
 * Tests how PlayerRenderDeviceFactory picks a player device. It uses ExoPlayer when that library
 * is present, and the MediaPlayer device when a fresh class loader hides the ExoPlayer library
 * info. An older version in that info is a fatal error, and so is a non-DASH URL. A release issued
 * before the device's worker has built a player must still end that worker without any listener
 * calls. The class-loader tests reload both factories from their class files, so they resolve the
 * library info through FactoryClassLoader, and call the factory by reflection.
 */
package com.brameren.media.android;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.brameren.environment.android.AndroidContext;
import com.brameren.media.IRenderDeviceListener;
import com.brameren.media.RenderDevicePlaybackStatus;
import com.brameren.media.video.AspectRatioMode;
import com.brameren.system.PhenixRuntimeException;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerRenderDeviceFactoryTest {
    /**
     * Binary name of the ExoPlayer library info class, used both to read its class file and to
     * intercept its loading.
     */
    private static final String LIBRARY_INFO = "com.google.android.exoplayer2.ExoPlayerLibraryInfo";

    private final RecordingListener listener = new RecordingListener();
    /**
     * Base URL on a loopback port that setUp binds only to close again; tests use it where no
     * server is started.
     */
    private String unreachableBase;

    @Before
    public void setUp() throws IOException {
        AndroidContext.setContext(RuntimeEnvironment.getApplication());
        try (ServerSocket socket = new ServerSocket(0)) {
            unreachableBase = "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void prefersExoPlayerAndFallsBackToMediaPlayerWhenExoPlayerIsMissing() throws Exception {
        final RecordingListener exoListener = new RecordingListener();
        // With ExoPlayer on the classpath the factory returns the exoplayer2 device. The manifest
        // cannot be fetched, so the test waits for a permanent failure before releasing.
        final IPlayerRenderDevice exoDevice = PlayerRenderDeviceFactory.createPlayerRenderDevice(exoListener,
                unreachableBase + "/live/stream.mpd", null, AspectRatioMode.FILL, null);
        assertEquals("com.brameren.media.android.exoplayer2.PlayerRenderDevice", exoDevice.getClass().getName());
        DashTestServer.waitUntil(() -> !exoListener.failures.isEmpty(), false);
        exoDevice.release();
        // Three seconds of looper time let any work posted by release run before the next device
        // is built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Without ExoPlayer the MediaPlayer device plays the HLS playlist next to the DASH manifest.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(unreachableBase + "/live/stream.m3u8")), new ShadowMediaPlayer.MediaInfo(10_000, 0));
        final MediaPlayer[] mediaPlayer = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // As on a phone, a call in a state that does not allow it is an error.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            mediaPlayer[0] = player;
        });
        // A loader with null library info makes the ExoPlayer info class missing, so the factory
        // falls back to MediaPlayer.
        final IPlayerRenderDevice device = createWith(new FactoryClassLoader(null),
                unreachableBase + "/live/stream.mpd");
        assertEquals("com.brameren.media.android.mediaplayer.PlayerRenderDevice", device.getClass().getName());
        // Play, stop, then play again: the listener must see PLAYING, READY, PLAYING. With
        // EMULATE, a call in a wrong state would be an error, so the restart after stop has to
        // leave the player startable.
        device.play();
        shadowOf(Looper.getMainLooper()).idle();
        device.stop();
        device.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mediaPlayer[0].isPlaying());
        // Released before the statuses are compared, and release adds no further status.
        device.release();
        assertEquals(Arrays.asList(RenderDevicePlaybackStatus.PLAYING, RenderDevicePlaybackStatus.READY,
                RenderDevicePlaybackStatus.PLAYING), listener.statuses);
    }

    @Test
    public void releaseBeforeThePlayerIsBuiltReleasesItOnceBuilt() throws Exception {
        final HandlerThread worker;
        // The worker builds the player after it has read the manifest, from a server that does not answer yet.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final IPlayerRenderDevice device = PlayerRenderDeviceFactory.createPlayerRenderDevice(listener,
                    "http://127.0.0.1:" + silent.getLocalPort() + "/live/stream.mpd", null, AspectRatioMode.FILL, null);
            // The factory's worker thread, read by field name, so the test can wait for it to
            // exit.
            worker = ReflectionHelpers.getField(device, "handlerThread");
            // Released at once, before the manifest arrives and so before any player exists.
            device.release();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // The socket closed above, ending the pending manifest fetch. The worker must then exit
        // within 10 seconds.
        worker.join(10_000);

        assertFalse(worker.isAlive());
        // Neither a status nor a failure reaches the listener after release.
        assertEquals(List.of(), listener.statuses);
        assertEquals(List.of(), listener.failures);
    }

    @Test
    public void exoPlayerOlderThanSupportedIsFatal() throws Exception {
        final byte[] olderLibraryInfo = readClass(LIBRARY_INFO);
        // Rewrites the VERSION_INT constant in a copy of the library info class file to 2005000,
        // then loads that copy through FactoryClassLoader.
        replaceIntConstant(olderLibraryInfo, ExoPlayerLibraryInfo.VERSION_INT, 2005000);
        try {
            createWith(new FactoryClassLoader(olderLibraryInfo), unreachableBase + "/live/stream.mpd");
            fail("An old ExoPlayer must not fall back to MediaPlayer");
        } catch (PhenixRuntimeException e) {
            // The PhenixRuntimeException wraps an ExoplayerVersionException whose message names
            // the found version in brackets, and no fallback to MediaPlayer happens.
            assertEquals("ExoplayerVersionException", e.getCause().getClass().getSimpleName());
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("[2005000]"));
        }
    }

    @Test
    public void unsupportedContentTypeIsFatal() {
        try {
            PlayerRenderDeviceFactory.createPlayerRenderDevice(listener, unreachableBase + "/live/stream.m3u8", null,
                    AspectRatioMode.FILL, null);
            fail("Only DASH is played through ExoPlayer");
        } catch (PhenixRuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unsupported media type"));
        }
    }

    /**
     * Calls PlayerRenderDeviceFactory.createPlayerRenderDevice as loaded by the given class loader.
     */
    private IPlayerRenderDevice createWith(ClassLoader loader, String playlist) throws Exception {
        // Loads and initializes the factory class through the given loader, so its lookups of
        // ExoPlayer classes go through that loader.
        final Method create = Class.forName(PlayerRenderDeviceFactory.class.getName(), true, loader)
                .getDeclaredMethod("createPlayerRenderDevice", IRenderDeviceListener.class, String.class,
                        String.class, AspectRatioMode.class, SurfaceHolder.class);
        create.setAccessible(true);
        try {
            return (IPlayerRenderDevice) create.invoke(null, listener, playlist, null, AspectRatioMode.FILL, null);
        } catch (InvocationTargetException e) {
            // Unwraps InvocationTargetException so callers see the factory's own exception.
            throw (Exception) e.getCause();
        }
    }

    private static byte[] readClass(String name) throws IOException {
        // Turns the binary name into a resource path on the test class path; for example, a.b.C
        // becomes a/b/C.class.
        try (InputStream input = PlayerRenderDeviceFactoryTest.class.getClassLoader()
                .getResourceAsStream(name.replace('.', '/') + ".class")) {
            return input.readAllBytes();
        }
    }

    /**
     * Rewrites the CONSTANT_Integer pool entry holding the given value.
     */
    private static void replaceIntConstant(byte[] classFile, int value, int replacement) {
        // Scans byte by byte for tag 3, the CONSTANT_Integer tag, followed by the four big-endian
        // bytes of value, and rewrites the first match in place. The bound i + 4 < length keeps
        // readInt inside the array.
        for (int i = 0; i + 4 < classFile.length; i++) {
            if (classFile[i] == 3 && readInt(classFile, i + 1) == value) {
                for (int b = 0; b < 4; b++) {
                    // Writes the replacement most significant byte first: b = 0 shifts by 24 and b
                    // = 3 by 0, so 258 becomes 0, 0, 1, 2.
                    classFile[i + 1 + b] = (byte) (replacement >>> (24 - 8 * b));
                }
                return;
            }
        }
        // Fails the test when the constant is absent, so the version check is never run against an
        // unchanged class.
        fail("Constant " + value + " not found");
    }

    private static int readInt(byte[] bytes, int offset) {
        // Masks each byte to 0..255 before shifting so that sign extension cannot set high bits;
        // bytes 0, 0, 1, 2 give 258.
        return (bytes[offset] & 0xff) << 24 | (bytes[offset + 1] & 0xff) << 16 | (bytes[offset + 2] & 0xff) << 8
                | (bytes[offset + 3] & 0xff);
    }

    /**
     * Loads both player render device factories afresh, with the ExoPlayer library info replaced by the given class
     * file, or missing when it is null, as in an app built without ExoPlayer.
     */
    private static final class FactoryClassLoader extends ClassLoader {
        /**
         * Replacement class file for the library info, or null to make that class missing.
         */
        private final byte[] libraryInfo;

        FactoryClassLoader(byte[] libraryInfo) {
            super(PlayerRenderDeviceFactoryTest.class.getClassLoader());
            this.libraryInfo = libraryInfo;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Takes the per-name lock and checks findLoadedClass first, because defineClass fails
            // for a name this loader has already defined.
            synchronized (getClassLoadingLock(name)) {
                final Class<?> loaded = findLoadedClass(name);
                if (loaded != null) {
                    return loaded;
                }
                // The library info is never delegated to the parent, so the parent's own copy
                // stays out of sight.
                if (name.equals(LIBRARY_INFO)) {
                    if (libraryInfo == null) {
                        throw new ClassNotFoundException(name);
                    }
                    return defineClass(name, libraryInfo, 0, libraryInfo.length);
                }
                // The two factories and the ExoPlayer factory's nested classes are defined here
                // from their class files, so their references to the library info resolve through
                // this loader.
                final String exoFactory = com.brameren.media.android.exoplayer2.PlayerRenderDeviceFactory.class.getName();
                if (name.equals(PlayerRenderDeviceFactory.class.getName()) || name.equals(exoFactory)
                        || name.startsWith(exoFactory + "$")) {
                    try {
                        final byte[] bytes = readClass(name);
                        return defineClass(name, bytes, 0, bytes.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
                // Everything else is delegated, so interfaces such as IPlayerRenderDevice stay the
                // parent's and the reflective result can be cast in the test.
                return super.loadClass(name, resolve);
            }
        }
    }

    private static final class RecordingListener implements IRenderDeviceListener {
        /**
         * Copy-on-write lists, because player devices may call the listener from their own threads
         * while the test reads.
         */
        final List<RenderDevicePlaybackStatus> statuses = new CopyOnWriteArrayList<>();
        final List<String> failures = new CopyOnWriteArrayList<>();

        @Override
        public void onPlaybackStatusChanged(RenderDevicePlaybackStatus status) {
            statuses.add(status);
        }

        @Override
        public void onPermanentFailure(Exception exception) {
            failures.add(exception.toString());
        }

        @Override
        public void onPermanentFailure(String message) {
            failures.add(message);
        }
    }
}
