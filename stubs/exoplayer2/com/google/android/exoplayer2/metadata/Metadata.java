/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): timed metadata; nothing is decoded, so it holds none.
 */
package com.google.android.exoplayer2.metadata;

public final class Metadata {
}
