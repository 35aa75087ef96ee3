/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): where a player would take its media buffers from. The
 * stand-in keeps no media in memory, so it takes none.
 */
package com.google.android.exoplayer2.upstream;

public interface Allocator {
}
