package com.brameren.pcast.android;

import com.brameren.media.audio.android.AndroidAudioFrame;
import com.brameren.pcast.FrameNotification;

/**
 * An interface representing the required overrides for an observer that observes frame read events from a {@linkplain FrameNotification}
 */
public abstract class AndroidReadAudioFrameCallback implements FrameNotification.ReadFrameCallback {

    /**
     * Receive result notification.
     *
     * @param frame the {@linkplain AndroidAudioFrame}
     */
    public abstract void onAudioFrameEvent(AndroidAudioFrame frame);

    @Override
    public final void onEvent(Object frame) {
        // A null frame passes the cast unchanged. Any other type throws ClassCastException before
        // onAudioFrameEvent is called.
        onAudioFrameEvent((AndroidAudioFrame) frame);
    }

}
