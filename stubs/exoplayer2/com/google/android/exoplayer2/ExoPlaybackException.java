/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): the error a player reports to its listeners.
 */
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    /**
     * Takes no renderer index, unlike the library's method, so no failed renderer is named.
     */
    public static ExoPlaybackException createForRenderer(Exception cause) {
        return new ExoPlaybackException(TYPE_RENDERER, cause);
    }

    public static ExoPlaybackException createForUnexpected(RuntimeException cause) {
        return new ExoPlaybackException(TYPE_UNEXPECTED, cause);
    }

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }
}
