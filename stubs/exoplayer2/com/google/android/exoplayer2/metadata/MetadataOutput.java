/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): receiver of timed metadata.
 */
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
    void onMetadata(Metadata metadata);
}
