/*
 * Wraps an Android MediaPlayer as a render device for one URI. The constructor sets the data
 * source and display and starts asynchronous preparation. play() and stop() only record a request;
 * changeStateIfRequestedAndPrepared carries it out once the player is prepared, either at once or
 * when onPrepared fires later. Status changes and failures go to the listener. The synchronized
 * methods share stateRequested and prepared under the instance lock, so requests from the caller's
 * thread and the prepared callback do not interleave.
 */
package com.brameren.media.android.mediaplayer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.SurfaceHolder;

import com.brameren.environment.Logger;
import com.brameren.environment.android.AndroidContext;
import com.brameren.media.IRenderDeviceListener;
import com.brameren.media.RenderDevicePlaybackStatus;
import com.brameren.media.android.IPlayerRenderDevice;
import com.brameren.media.video.AspectRatioMode;

final class PlayerRenderDevice implements IPlayerRenderDevice, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = PlayerRenderDevice.class.getSimpleName();
    private final MediaPlayer mediaPlayer;
    private final IRenderDeviceListener renderDeviceListener;
    /**
     * Holds the latest request not yet carried out, and a later call overwrites it: play() then
     * stop() before preparation finishes runs only the stop. It is reset to NONE once acted on.
     */
    private StateRequested stateRequested = StateRequested.NONE;
    /**
     * Becomes true in onPrepared and false again on stop or release, so start() and stop() are
     * only called on a prepared player.
     */
    private boolean prepared = false;

    private enum StateRequested { PLAY, STOP, NONE }

    /**
     * Any exception from setDataSource through prepareAsync is reported as FAILED plus a permanent
     * failure instead of being thrown. The caller still gets an instance, but preparation was not
     * started, so play() only records the request.
     */
    public PlayerRenderDevice(final String uri, final AspectRatioMode aspectRatioMode, final SurfaceHolder surfaceHolder,
                              final IRenderDeviceListener renderDeviceListener) {
        this.renderDeviceListener = renderDeviceListener;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(AndroidContext.getContext(), Uri.parse(uri));
            mediaPlayer.setDisplay(surfaceHolder);
            // Both listeners are registered before prepareAsync, so they are in place before
            // preparation begins.
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.prepareAsync();
        } catch (final Exception e) {
            renderDeviceListener.onPlaybackStatusChanged(RenderDevicePlaybackStatus.FAILED);
            renderDeviceListener.onPermanentFailure(e);
        }
    }

    /**
     * If the player is not yet prepared this only records PLAY, and onPrepared starts playback
     * later.
     */
    @Override
    public synchronized void play() {
        stateRequested = StateRequested.PLAY;
        changeStateIfRequestedAndPrepared();
    }

    @Override
    public synchronized void stop() {
        stateRequested = StateRequested.STOP;
        changeStateIfRequestedAndPrepared();
    }

    /**
     * Listeners are detached and prepared is cleared before the player is released, so a later
     * play() or stop() only records a request and never touches the released player.
     */
    @Override
    public synchronized void release() {
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnErrorListener(null);
        prepared = false;
        try {
            mediaPlayer.stop();
        } catch (final IllegalStateException e) {
            //stop() throws if the player is in a state where stopping is not allowed, e.g. not yet prepared.
        }
        mediaPlayer.release();
    }

    /**
     * Reports FAILED and a permanent failure that carries both MediaPlayer codes. Returning false
     * tells MediaPlayer the error was not handled.
     */
    @Override
    public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        renderDeviceListener.onPlaybackStatusChanged(RenderDevicePlaybackStatus.FAILED);
        renderDeviceListener.onPermanentFailure("Failed with what [" + what + "] and extra [" + extra + "]");
        return false;
    }

    @Override
    public synchronized void onPrepared(final MediaPlayer mediaPlayer) {
        prepared = true;
        // The crop-to-fit scaling mode is applied only on API 16 and above. Below that, a warning
        // is logged and the default scaling stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        } else {
            Logger.warn(TAG, "setVideoScalingMode() not supported on API < 16");
        }
        changeStateIfRequestedAndPrepared();
    }

    /**
     * Acts only when a request is pending and the player is prepared. It is called from play, stop
     * and onPrepared, so whichever of them completes the pair triggers the change.
     */
    private synchronized void changeStateIfRequestedAndPrepared() {
        if (stateRequested != StateRequested.NONE && prepared) {
            switch (stateRequested) {
                case PLAY:
                    mediaPlayer.start();
                    renderDeviceListener.onPlaybackStatusChanged(RenderDevicePlaybackStatus.PLAYING);
                    break;
                case STOP:
                    mediaPlayer.stop();
                    // A stopped player must be prepared again before it can start
                    prepared = false;
                    // The onPrepared that follows sets prepared again with no request pending, so
                    // nothing starts until the next play().
                    mediaPlayer.prepareAsync();
                    renderDeviceListener.onPlaybackStatusChanged(RenderDevicePlaybackStatus.READY);
                    break;
                default:
                    break;
            }
            // Clearing the request makes each play or stop act once.
            stateRequested = StateRequested.NONE;
        }
    }

}
