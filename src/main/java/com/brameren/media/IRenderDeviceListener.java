/*
 * Callback contract through which a render device reports playback status changes and
 * unrecoverable failures, as an exception or as text.
 */
package com.brameren.media;

public interface IRenderDeviceListener {
    void onPlaybackStatusChanged(RenderDevicePlaybackStatus renderDevicePlaybackStatus);

    void onPermanentFailure(Exception exception);

    void onPermanentFailure(String message);
}
