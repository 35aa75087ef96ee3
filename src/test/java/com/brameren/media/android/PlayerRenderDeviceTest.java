/*
 * Plays a DASH source through PlayerRenderDevice against a local DashTestServer, with Robolectric
 * shadows. One test takes a live stream to PLAYING and stops it back to READY. The other test
 * drives three bad sources, each to a permanent failure. setUp must install the AndroidContext
 * before any device is built, and it starts a fresh server for each test; tearDown closes that
 * server. Status and failure are read back through ShadowPlayerRenderDevice and polled with
 * DashTestServer.waitUntil. The main looper is then idled so that each device's posted release
 * work finishes before the test goes on.
 */
package com.brameren.media.android;

import android.os.Looper;
import android.view.SurfaceView;

import com.brameren.environment.android.AndroidContext;
import com.brameren.media.RenderDevicePlaybackStatus;
import com.brameren.media.video.AspectRatioMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerRenderDeviceTest {
    /**
     * A new server is made for each test, so every hit count starts at zero.
     */
    private DashTestServer server;

    @Before
    public void setUp() throws Exception {
        AndroidContext.setContext(RuntimeEnvironment.getApplication());
        server = new DashTestServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void playsLiveDashStreamThroughExoPlayerUntilStopped() throws Exception {
        // A real SurfaceView holder gives the device something to render to; the failure cases
        // below pass null because they never get that far. Unlike the protected case below, no
        // license URL is handed to serveLiveStream here.
        final PlayerRenderDevice device = new PlayerRenderDevice(1L, server.serveLiveStream(null), null,
                AspectRatioMode.FILL, new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
        final List<RenderDevicePlaybackStatus> statuses = new ArrayList<>();
        // The listener records every status in arrival order, so the final assertion also proves
        // that no other status came between PLAYING and READY.
        ShadowPlayerRenderDevice.setListener(device, new ShadowPlayerRenderDevice.Listener() {
            @Override
            public void onStatus(RenderDevicePlaybackStatus status) {
                statuses.add(status);
            }

            @Override
            public void onPermanentFailure(String message) {
            }
        });

        device.play();
        DashTestServer.waitUntil(
                () -> ShadowPlayerRenderDevice.getLastStatus(device) == RenderDevicePlaybackStatus.PLAYING, false);
        // Reaching PLAYING took exactly one request to the time path and one segment request.
        assertEquals(1, server.hits(DashTestServer.TIME_PATH));
        assertEquals(1, server.hits(DashTestServer.SEGMENT_PATH));

        // Stop reaches the player on its worker thread; its release then runs on the main looper.
        device.stop();
        DashTestServer.waitUntil(
                () -> ShadowPlayerRenderDevice.getLastStatus(device) == RenderDevicePlaybackStatus.READY, false);
        // Three seconds of main-looper time let the release that stop posted run before release()
        // is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        device.release();
        // Exactly two statuses came through the listener, PLAYING then READY.
        assertEquals(Arrays.asList(RenderDevicePlaybackStatus.PLAYING, RenderDevicePlaybackStatus.READY), statuses);
    }

    @Test
    public void manifestThatCannotBeLoadedEndsInPermanentFailure() throws Exception {
        // This path is never served, so the manifest request gets a 404, and the failure text ends
        // with that response code.
        final PlayerRenderDevice device = new PlayerRenderDevice(2L, server.base + "/missing/stream.mpd", null,
                AspectRatioMode.FILL, null);

        device.play();
        DashTestServer.waitUntil(() -> ShadowPlayerRenderDevice.getLastFailure(device) != null, false);

        assertTrue(ShadowPlayerRenderDevice.getLastFailure(device),
                ShadowPlayerRenderDevice.getLastFailure(device).endsWith("Response code: 404"));
        device.release();
        // Idling after each release lets that device's posted work finish before the next device
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // A stream that loads, but whose license server refuses the keys.
        final PlayerRenderDevice protectedDevice = new PlayerRenderDevice(3L,
                server.serveLiveStream(server.base + "/refused"), null, AspectRatioMode.FILL, null);
        protectedDevice.play();
        DashTestServer.waitUntil(() -> ShadowPlayerRenderDevice.getLastFailure(protectedDevice) != null, false);

        assertTrue(ShadowPlayerRenderDevice.getLastFailure(protectedDevice).endsWith("Response code: 404"));
        // The license URL was asked once, and no segment was fetched: the refused keys stopped
        // loading before any media.
        assertEquals(1, server.hits("/refused"));
        assertEquals(0, server.hits(DashTestServer.SEGMENT_PATH));
        protectedDevice.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // A playlist that no player takes fails at once.
        final PlayerRenderDevice hlsDevice = new PlayerRenderDevice(4L, server.base + "/live/stream.m3u8", null,
                AspectRatioMode.FILL, null);
        hlsDevice.play();
        // No wait is needed here, because the failure is already recorded when play() returns.
        assertTrue(ShadowPlayerRenderDevice.getLastFailure(hlsDevice).contains("Unsupported media type"));
    }
}
