/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): creates players.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
                                                    DefaultTrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer(renderersFactory, trackSelector, loadControl);
    }

    private ExoPlayerFactory() {
    }
}
