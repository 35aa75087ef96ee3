package com.brameren.media.android.exoplayer2;

import android.os.Handler;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Builds a prepared ExoPlayer for one stream. PlayerRenderDevice calls it on its worker thread, so the player
 * belongs to that thread's looper.
 */
public interface ExoplayerFactory {
    /**
     * Creates a player, registers the event logger with it and prepares it with its media source.
     *
     * @param handler     handler on which the media source and DRM events are delivered
     * @param eventLogger listener for player, source, DRM and latency events; may be null
     * @return the prepared player
     */
    SimpleExoPlayer createPlayer(Handler handler, EventLogger eventLogger);
}
