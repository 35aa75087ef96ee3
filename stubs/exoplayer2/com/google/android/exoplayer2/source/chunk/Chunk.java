/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): one segment of media, loaded through its data source.
 */
package com.google.android.exoplayer2.source.chunk;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

/**
 * Concrete here, with load() reading the whole data source; ExoPlayer's Chunk is abstract, and
 * each subclass loads and counts its own bytes.
 */
public class Chunk {
    public final DataSpec dataSpec;
    public final int type;
    public final Format trackFormat;
    public final int trackSelectionReason;
    public final Object trackSelectionData;
    public final long startTimeUs;
    public final long endTimeUs;
    protected final DataSource dataSource;
    private volatile long bytesLoaded;

    public Chunk(DataSource dataSource, DataSpec dataSpec, int type, Format trackFormat, int trackSelectionReason,
                 Object trackSelectionData, long startTimeUs, long endTimeUs) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
        this.type = type;
        this.trackFormat = trackFormat;
        this.trackSelectionReason = trackSelectionReason;
        this.trackSelectionData = trackSelectionData;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }

    public void load() throws IOException {
        bytesLoaded = Util.readToEnd(dataSource, dataSpec).length;
    }

    public long bytesLoaded() {
        return bytesLoaded;
    }
}
