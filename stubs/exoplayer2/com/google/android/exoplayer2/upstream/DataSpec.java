/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): what to load, and the body to post, if any.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;
    public final byte[] postBody;

    public DataSpec(Uri uri) {
        this(uri, null);
    }

    public DataSpec(Uri uri, byte[] postBody) {
        this.uri = uri;
        this.postBody = postBody;
    }

    @Override
    public String toString() {
        return "DataSpec[" + uri + "]";
    }
}
