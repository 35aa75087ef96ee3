/*
 * Builds players from DashDrmPlayerFactory against a local DashTestServer. The DRM outcome and the
 * latency that the player reports are recorded through an EventLogger subclass. play() creates a
 * player on the main looper and waits until either the keys have loaded and a latency is known, or
 * an error arrives. It then releases the player, so each call leaves no player running. Between
 * calls the same license path is served again with a new body, which switches the server from a
 * valid JSON answer to one that cannot be parsed.
 */
package com.brameren.media.android.exoplayer2.dashdrm;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.brameren.media.android.DashTestServer;
import com.brameren.media.android.exoplayer2.EventLogger;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DashDrmPlayerFactoryTest {

    @Test
    public void loadsKeysFromJsonLicenseServerAndTracksLatency() throws Exception {
        try (DashTestServer server = new DashTestServer()) {
            // The manifest names /license as its license URL. The body served for it is JSON
            // holding the base64 of the key bytes, encoded with NO_WRAP so that no line break ends
            // up inside the JSON string.
            final String manifestUrl = server.serveLiveStream(server.base + "/license");
            server.serve("/license", "{\"license\":\""
                    + Base64.encodeToString("keys".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\"}");

            final RecordingLogger logger = play(manifestUrl);
            assertEquals("keys loaded", logger.drmOutcome);
            assertEquals(1, server.hits("/license"));
            // With the server's time (from the time URL that answers), the latency once the first chunk loaded is
            // the manifest's delay: 8 s real, after the parser's shift.
            assertEquals(Long.valueOf(8_000), logger.latencyMs);

            // A plain-text body cannot be parsed as JSON, so loading the keys fails with a
            // JSONException, reported through onDrmSessionManagerError.
            server.serve("/license", "denied");
            assertTrue(play(manifestUrl).drmOutcome.startsWith("error: org.json.JSONException"));
        }
    }

    @Test
    public void eachPlayersLoadControlHasItsOwnAllocator() {
        // Two load controls made with the same argument still have distinct allocators, so no two
        // players share one.
        assertNotSame(new RealTimeLoadControl(7_000).getAllocator(), new RealTimeLoadControl(7_000).getAllocator());
    }

    private static RecordingLogger play(String manifestUrl) throws Exception {
        final RecordingLogger logger = new RecordingLogger();
        final SimpleExoPlayer player = new DashDrmPlayerFactory(RuntimeEnvironment.getApplication(), manifestUrl,
                "test").createPlayer(new Handler(Looper.getMainLooper()), logger);
        // On an error no latency is awaited; the error case is checked only for its outcome.
        DashTestServer.waitUntil(() -> logger.drmOutcome != null
                && (logger.latencyMs != null || logger.drmOutcome.startsWith("error")), true);
        player.release();
        return logger;
    }

    /**
     * The fields are volatile because player callbacks set them on other threads while waitUntil
     * reads them.
     */
    private static final class RecordingLogger extends EventLogger {
        volatile String drmOutcome;
        volatile Long latencyMs;

        @Override
        public void onDrmKeysLoaded() {
            drmOutcome = "keys loaded";
        }

        @Override
        public void onDrmSessionManagerError(Exception e) {
            drmOutcome = "error: " + e;
        }

        @Override
        public void onLatencyChanged(long newLatencyMillis) {
            latencyMs = newLatencyMillis;
        }
    }
}
