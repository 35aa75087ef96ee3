/*
 * LoadControl tuned for live playback. Playback may start as soon as anything is buffered, and
 * loading runs until the buffered duration reaches a fixed target. The allocator's target size is
 * the sum of the library's default buffer sizes for the renderers that have a selected track. The
 * allocator is reset on prepare, stop and release, so memory doesn't carry over between sessions.
 */
package com.brameren.media.android.exoplayer2.dashdrm;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.Util;

final class RealTimeLoadControl implements LoadControl {

    /**
     * The true flag makes reset also trim the allocator's held memory.
     */
    private final DefaultAllocator allocator = new DefaultAllocator(true,
            C.DEFAULT_BUFFER_SEGMENT_SIZE);
    private final long bufferTargetUs;

    RealTimeLoadControl(long bufferTargetMs) {
        // Milliseconds to microseconds, e.g. 7,000 becomes 7,000,000 to match bufferedDurationUs.
        this.bufferTargetUs = bufferTargetMs * 1000;
    }

    @Override
    public void onPrepared() {
        allocator.reset();
    }

    @Override
    public void onTracksSelected(Renderer[] renderers,
                                 TrackGroupArray trackGroups,
                                 TrackSelectionArray trackSelections) {
        allocator.setTargetBufferSize(calculateTargetBufferSize(renderers, trackSelections));
    }

    @Override
    public void onStopped() {
        allocator.reset();
    }

    @Override
    public void onReleased() {
        allocator.reset();
    }

    @Override
    public Allocator getAllocator() {
        return allocator;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, boolean rebuffering) {
        // Start playing immediately - applicable to real time streaming
        return true;
    }

    @Override
    public boolean shouldContinueLoading(long bufferedDurationUs) {
        // No low watermark: loading stops once the buffer reaches the target and resumes as soon
        // as it drops below, e.g. at 6,999,999 µs.
        return bufferedDurationUs < bufferTargetUs;
    }

    /**
     * Renderer i pairs with selection i; a null selection means that renderer plays nothing and
     * adds no size. With only video and audio selected, the result is the video default plus the
     * audio default.
     */
    private int calculateTargetBufferSize(Renderer[] renderers, TrackSelectionArray trackSelectionArray) {
        int targetBufferSize = 0;
        for (int i = 0; i < renderers.length; i++) {
            if (trackSelectionArray.get(i) != null) {
                targetBufferSize += Util.getDefaultBufferSize(renderers[i].getTrackType());
            }
        }
        return targetBufferSize;
    }

}
