/*
 * Drives LatencyAdjuster purely through handler messages, over a real SimpleExoPlayer. First the
 * availability start time is sent. Then each check sends an elapsed-realtime offset and a check
 * request, and the main looper is idled so both messages run in order. The player never moves from
 * position 0, so each measured latency is the server's time less the availability start. The test
 * checks the reported latencies and the playback speed: 1.02 at 15 s of latency, back to the
 * default at 5 s.
 */
package com.brameren.media.android.exoplayer2.dashdrm;

import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LatencyAdjusterTest {
    /**
     * Any base would do; every latency below depends only on the offset added to it.
     */
    private static final long AVAILABILITY_START_TIME_MS = 1_700_000_000_000L;

    @Test
    public void speedsPlaybackUpOnlyWhileLatencyIsAboveTarget() {
        // A full player is built because the adjuster changes that player's playback parameters,
        // which the test reads back.
        final SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(
                new DefaultRenderersFactory(RuntimeEnvironment.getApplication(), null),
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter(),
                        800000, 5000, Integer.MAX_VALUE, Integer.MAX_VALUE, 0.75f)),
                new RealTimeLoadControl(7000));
        final LatencyAdjuster latencyAdjuster = new LatencyAdjuster(player, false);
        final List<Long> latencies = new ArrayList<>();
        // Each latency the adjuster computes arrives here in milliseconds and is kept in order.
        latencyAdjuster.setLatencyEventListener(latencies::add);
        latencyAdjuster.sendMessage(Message.obtain(latencyAdjuster, LatencyAdjuster.MSG_AVAILABILITY_START_TIME,
                AVAILABILITY_START_TIME_MS));

        // The player sits at position 0, so the latency is the server's "now" less the availability start time.
        checkLatencyAtServerTime(latencyAdjuster, AVAILABILITY_START_TIME_MS + 15_000);
        assertEquals(new PlaybackParameters(1.02f, 1f), player.getPlaybackParameters());

        // A latency of 5 000 ms turns the speed-up off again.
        checkLatencyAtServerTime(latencyAdjuster, AVAILABILITY_START_TIME_MS + 5_000);
        assertEquals(PlaybackParameters.DEFAULT, player.getPlaybackParameters());
        assertEquals(Arrays.asList(15_000L, 5_000L), latencies);
        player.release();
    }

    /**
     * The offset is server time less elapsedRealtime, so adding it back to elapsedRealtime
     * restores serverTimeMs. For example, with serverTimeMs at start plus 15 000 and
     * elapsedRealtime at 100, the offset is start plus 14 900. The offset message is queued before
     * the check, so the check always sees the new offset.
     */
    private static void checkLatencyAtServerTime(LatencyAdjuster latencyAdjuster, long serverTimeMs) {
        latencyAdjuster.sendMessage(Message.obtain(latencyAdjuster,
                LatencyAdjuster.MSG_ELAPSED_REALTIME_OFFSET_UPDATE, serverTimeMs - SystemClock.elapsedRealtime()));
        latencyAdjuster.sendEmptyMessage(LatencyAdjuster.MSG_CHECK_LATENCY);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
