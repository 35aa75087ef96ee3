/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): a renderer, known here only by its track type.
 */
package com.google.android.exoplayer2;

public interface Renderer {
    int getTrackType();
}
