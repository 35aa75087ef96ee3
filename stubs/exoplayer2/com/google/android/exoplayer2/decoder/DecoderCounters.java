/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): decoder statistics; nothing is decoded, so it holds none.
 */
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
