/*
 * Forwards every media-source load event unchanged to an optional downstream listener and adds one
 * side effect. The first time a video media chunk finishes loading, it posts that chunk's load
 * duration to the LatencyAdjuster as a handler message. Forwarding always happens before this
 * check. Only onLoadCompleted has extra behaviour; the other callbacks are pure pass-throughs. The
 * one-shot flag belongs to the instance and is never reset, so each monitor reports at most one
 * chunk.
 */
package com.brameren.media.android.exoplayer2.dashdrm;

import android.os.Message;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.brameren.system.Utilities;

import java.io.IOException;

final class ChunkLoadMonitor implements MediaSourceEventListener {

    private final LatencyAdjuster latencyAdjuster;
    private final MediaSourceEventListener nextListener;
    /**
     * Set once the first qualifying video chunk has been reported and never cleared, so later
     * completions (including after a re-prepare with the same monitor) send nothing.
     */
    private boolean isFirstVideoChunkLoaded = false;

    /**
     * Convenience form with no downstream listener: events are then only inspected for the
     * first-video-chunk signal.
     */
    ChunkLoadMonitor(LatencyAdjuster latencyAdjuster) {
        this(latencyAdjuster, null);
    }

    ChunkLoadMonitor(LatencyAdjuster latencyAdjuster, MediaSourceEventListener nextListener) {
        this.latencyAdjuster = Utilities.requireNonNull(latencyAdjuster);
        // May be null; every callback checks for null before forwarding, so a missing listener
        // just skips forwarding.
        this.nextListener = nextListener;
    }

    @Override
    public void onLoadStarted(DataSpec dataSpec,
                              int dataType,
                              int trackType,
                              Format trackFormat,
                              int trackSelectionReason,
                              Object trackSelectionData,
                              long mediaStartTimeUs,
                              long mediaEndTimeUs,
                              long elapsedRealtimeMs) {
        if (nextListener != null) {
            nextListener.onLoadStarted(dataSpec,
                    dataType,
                    trackType,
                    trackFormat,
                    trackSelectionReason,
                    trackSelectionData,
                    mediaStartTimeUs,
                    mediaEndTimeUs,
                    elapsedRealtimeMs);
        }
    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec,
                                int dataType,
                                int trackType,
                                Format trackFormat,
                                int trackSelectionReason,
                                Object trackSelectionData,
                                long mediaStartTimeUs,
                                long mediaEndTimeUs,
                                long elapsedRealtimeMs,
                                long loadDurationMs,
                                long bytesLoaded) {
        // Forwarding comes first, so the downstream listener sees this completion before the
        // adjuster is messaged.
        if (nextListener != null) {
            nextListener.onLoadCompleted(dataSpec,
                    dataType,
                    trackType,
                    trackFormat,
                    trackSelectionReason,
                    trackSelectionData,
                    mediaStartTimeUs,
                    mediaEndTimeUs,
                    elapsedRealtimeMs,
                    loadDurationMs,
                    bytesLoaded);
        }

        // Requires a media chunk of the video track; initialization segments, manifests and audio
        // chunks are ignored. For example, if the video init segment completes first it is
        // skipped, and the next video media chunk triggers the message.
        if (!isFirstVideoChunkLoaded && dataType == C.DATA_TYPE_MEDIA && trackType == C.TRACK_TYPE_VIDEO) {
            isFirstVideoChunkLoaded = true;
            // The message target is filled in by sendMessage on the adjuster, so a plain Message
            // is enough here.
            Message message = new Message();
            message.what = LatencyAdjuster.MSG_FIRST_VIDEO_CHUNK_LOADED;
            // Boxed to Long; LatencyAdjuster reads it back with a (long) cast, so the type must
            // stay a long.
            message.obj = loadDurationMs;
            // Queued onto the adjuster's looper, so the start adjustment runs later on that
            // thread, not inside this callback.
            latencyAdjuster.sendMessage(message);
        }
    }

    @Override
    public void onLoadCanceled(DataSpec dataSpec,
                               int dataType,
                               int trackType,
                               Format trackFormat,
                               int trackSelectionReason,
                               Object trackSelectionData,
                               long mediaStartTimeUs,
                               long mediaEndTimeUs,
                               long elapsedRealtimeMs,
                               long loadDurationMs,
                               long bytesLoaded) {
        if (nextListener != null) {
            nextListener.onLoadCanceled(dataSpec,
                    dataType,
                    trackType,
                    trackFormat,
                    trackSelectionReason,
                    trackSelectionData,
                    mediaStartTimeUs,
                    mediaEndTimeUs,
                    elapsedRealtimeMs,
                    loadDurationMs,
                    bytesLoaded);
        }
    }

    @Override
    public void onLoadError(DataSpec dataSpec,
                            int dataType,
                            int trackType,
                            Format trackFormat,
                            int trackSelectionReason,
                            Object trackSelectionData,
                            long mediaStartTimeUs,
                            long mediaEndTimeUs,
                            long elapsedRealtimeMs,
                            long loadDurationMs,
                            long bytesLoaded,
                            IOException error,
                            boolean wasCanceled) {
        if (nextListener != null) {
            nextListener.onLoadError(dataSpec,
                    dataType,
                    trackType,
                    trackFormat,
                    trackSelectionReason,
                    trackSelectionData,
                    mediaStartTimeUs,
                    mediaEndTimeUs,
                    elapsedRealtimeMs,
                    loadDurationMs,
                    bytesLoaded,
                    error,
                    wasCanceled);
        }
    }

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeUs, long mediaEndTimeUs) {
        if (nextListener != null) {
            nextListener.onUpstreamDiscarded(trackType, mediaStartTimeUs, mediaEndTimeUs);
        }
    }

    @Override
    public void onDownstreamFormatChanged(int trackType,
                                          Format trackFormat,
                                          int trackSelectionReason,
                                          Object trackSelectionData,
                                          long mediaTimeMs) {
        if (nextListener != null) {
            nextListener.onDownstreamFormatChanged(trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaTimeMs);
        }
    }
}
