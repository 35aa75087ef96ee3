/*
 * A Handler that tracks live latency, the gap between the server's current time and the media time
 * being played. It collects timing inputs by message: the manifest's availability start time, an
 * elapsed-realtime-to-server offset, and the first video chunk's load duration. On each latency
 * check it computes the latency, plays at 1.02× while it exceeds 10 s, and reports changed values
 * to an optional listener. All fields are touched only from handleMessage, so they live on the
 * handler's thread.
 */
package com.brameren.media.android.exoplayer2.dashdrm;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.brameren.environment.Logger;
import com.brameren.system.Utilities;

import java.util.Locale;

public final class LatencyAdjuster extends Handler {

    private static final String TAG = LatencyAdjuster.class.getSimpleName();

    /**
     * Message codes shared with the code that sends to this handler; any other code is only
     * logged.
     */
    static final int MSG_CHECK_LATENCY = 1;
    static final int MSG_FIRST_VIDEO_CHUNK_LOADED = 2;
    static final int MSG_ELAPSED_REALTIME_OFFSET_UPDATE = 3;
    static final int MSG_AVAILABILITY_START_TIME = 4;


    /**
     * Target latency; playback is sped up while the latency is above it
     */
    private static final long TARGET_APP_LATENCY_MS = 10_000;

    /**
     * Sentinel meaning no value received yet; calculateRealTimeLatencyMs returns 0 while either
     * input still holds it.
     */
    private static final long NO_DATA = Long.MIN_VALUE;

    /**
     * Playback speed adjustment for latency convergence
     */
    private static final PlaybackParameters speedup = new PlaybackParameters(1.02f, 1f);

    /**
     * Correction subtracted from the seek shift when adjusting the starting position
     */
    private static final int MAGIC_SEEK_CORRECTION_MS = 2_000;


    private final boolean startAdjustmentFeatureEnabled;

    private SimpleExoPlayer player;
    private LatencyEventListener listener;
    private final Timeline.Period period = new Timeline.Period();
    /**
     * Added to SystemClock.elapsedRealtime() to give the current server-side time in epoch
     * milliseconds.
     */
    private long elapsedRealTimeOffset = NO_DATA;
    private long availabilityStartTime = NO_DATA;

    /**
     * Starts at the sentinel, so the first computed latency always differs from it and is
     * published.
     */
    private long lastPublishedToListenerLatencyMs = NO_DATA;

    public interface LatencyEventListener {
        void onLatencyChanged(long latencyMs);
    }

    /**
     * Implicitly calls Handler(), binding to the constructing thread's Looper.
     */
    LatencyAdjuster(SimpleExoPlayer player, boolean startAdjustmentFeatureEnabled) {
        this.player = Utilities.requireNonNull(player);
        this.startAdjustmentFeatureEnabled = startAdjustmentFeatureEnabled;

    }

    /**
     * At 12,000 ms latency the speed becomes 1.02 with pitch unchanged, gaining about 20 ms per
     * second, so a 2 s excess takes roughly 100 s to clear. At exactly 10,000 ms the default speed
     * applies. Parameters are set only when they differ, so repeated checks don't reapply them.
     */
    private void maybeSpeedupPlayback(long latencyMs) {
        final PlaybackParameters targetPlaybackParams = latencyMs > TARGET_APP_LATENCY_MS
                ? speedup
                : PlaybackParameters.DEFAULT;
        if (!player.getPlaybackParameters().equals(targetPlaybackParams)) {
            player.setPlaybackParameters(targetPlaybackParams);
        }
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            // With inputs missing, latency is 0, which restores normal speed and is published as
            // 0.
            case MSG_CHECK_LATENCY:
                final long latencyMs = calculateRealTimeLatencyMs();
                maybeSpeedupPlayback(latencyMs);
                // Publishes only on change, so an unchanged latency across checks produces one
                // callback.
                if (listener != null && latencyMs != lastPublishedToListenerLatencyMs) {
                    listener.onLatencyChanged(latencyMs);
                    lastPublishedToListenerLatencyMs = latencyMs;
                }
                break;
            case MSG_FIRST_VIDEO_CHUNK_LOADED:
                if (startAdjustmentFeatureEnabled) {
                    final long loadTime = (long) msg.obj;
                    Logger.debug(TAG, "First video chunk downloaded in [" + loadTime + " ms]");
                    adjustPlaybackStartingPosition(loadTime);
                } else {
                    Logger.debug(TAG, "Start adjustment feature disabled");
                }
                break;
            case MSG_ELAPSED_REALTIME_OFFSET_UPDATE:
                elapsedRealTimeOffset = (long) msg.obj;
                break;
            case MSG_AVAILABILITY_START_TIME:
                availabilityStartTime = (long) msg.obj;
                break;
            default:
                Log.e(TAG, "Don't know how to handle " + msg);
        }
    }

    /**
     * Example: if server time minus availability start is 100,000 ms and the load took 1,000 ms,
     * the target is 89,000. A position of 95,000 gives an error of 6,000 and a compensation of
     * 4,000, so the player seeks 4,000 ms back. The correction is applied to the window-relative
     * position.
     */
    private void adjustPlaybackStartingPosition(long firstChunkLoadTime) {
        final long targetStartingPlaybackPosition = SystemClock.elapsedRealtime() + elapsedRealTimeOffset - availabilityStartTime
                - TARGET_APP_LATENCY_MS
                - firstChunkLoadTime;
        final long startingPlaybackPositionError = getCurrentPlaybackPosition() - targetStartingPlaybackPosition;
        final long compensation = startingPlaybackPositionError - MAGIC_SEEK_CORRECTION_MS;
        Logger.debug(TAG, String.format(Locale.getDefault(), "Adjusting latency [%s ms] by shifting playback on: [%s ms]",
                calculateRealTimeLatencyMs(),
                compensation));
        player.seekTo(player.getCurrentPosition() - compensation);
    }

    /**
     * Example: server now is 1,000,050,000, availability start is 1,000,000,000 and the period
     * position is 38,000, giving a latency of 12,000 ms.
     */
    private long calculateRealTimeLatencyMs() {
        if (elapsedRealTimeOffset == NO_DATA || availabilityStartTime == NO_DATA) {
            Logger.error(TAG, "Not enough data to calculate real time latency");
            return 0;
        }
        return SystemClock.elapsedRealtime() + elapsedRealTimeOffset - (availabilityStartTime + getCurrentPlaybackPosition());
    }


    /**
     * Converts the window-relative position to a period-relative one by subtracting the period's
     * offset within the window, which is negative when the period starts before the window. The
     * period object is reused across calls.
     */
    private long getCurrentPlaybackPosition() {
        long position = player.getCurrentPosition();
        Timeline timeline = player.getCurrentTimeline();
        if (!timeline.isEmpty()) {
            position -= timeline.getPeriod(player.getCurrentPeriodIndex(), period).getPositionInWindowMs();
        }
        return position;
    }

    /**
     * Not synchronized; set it on the handler's thread or before messages arrive.
     */
    void setLatencyEventListener(LatencyEventListener listener) {
        this.listener = listener;
    }
}
