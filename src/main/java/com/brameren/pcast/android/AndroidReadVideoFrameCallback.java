package com.brameren.pcast.android;

import com.brameren.media.video.android.AndroidVideoFrame;
import com.brameren.pcast.FrameNotification;

/**
 * An interface representing the required overrides for an observer that observes frame read events from a {@linkplain FrameNotification}
 */
public abstract class AndroidReadVideoFrameCallback implements FrameNotification.ReadFrameCallback {

    /**
     * Receive result notification.
     *
     * @param frame the {@linkplain AndroidVideoFrame}
     */
    public abstract void onVideoFrameEvent(AndroidVideoFrame frame);

    @Override
    public final void onEvent(Object frame) {
        // A null frame passes the cast unchanged. Any other type throws ClassCastException before
        // onVideoFrameEvent is called.
        onVideoFrameEvent((AndroidVideoFrame) frame);
    }

}
