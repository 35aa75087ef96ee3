/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): estimates the bitrate from the last completed transfer.
 */
package com.google.android.exoplayer2.upstream;

import android.os.SystemClock;

public final class DefaultBandwidthMeter implements TransferListener<Object> {
    public static final long NO_ESTIMATE = -1;

    private long bitrateEstimate = NO_ESTIMATE;
    private long transferStartMs;
    private long bytesTransferred;

    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        transferStartMs = SystemClock.elapsedRealtime();
        bytesTransferred = 0;
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytesTransferred) {
        this.bytesTransferred += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        final long elapsedMs = SystemClock.elapsedRealtime() - transferStartMs;
        if (elapsedMs > 0) {
            // Replaces the estimate with this one transfer's rate; ExoPlayer takes a weighted
            // median over recent transfers.
            bitrateEstimate = bytesTransferred * 8000 / elapsedMs;
        }
    }
}
