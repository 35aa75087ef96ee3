/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): a source of bytes for one DataSpec at a time.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    long open(DataSpec dataSpec) throws IOException;

    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
