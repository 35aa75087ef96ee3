/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): rethrows a loader's error, if it has one.
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface LoaderErrorThrower {
    void maybeThrowError() throws IOException;
}
