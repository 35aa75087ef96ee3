package com.brameren.media.android.exoplayer2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.brameren.media.IRenderDeviceListener;
import com.brameren.media.RenderDevicePlaybackStatus;
import com.brameren.media.android.IPlayerRenderDevice;

/**
 * Every device owns its own worker HandlerThread, started in the constructor and quit only by
 * release.
 */
final class PlayerRenderDevice implements IPlayerRenderDevice {

    /**
     * Delay between releasing the player and quitting the worker looper, so work already posted
     * can still run.
     */
    private final static int CLOSE_WORKER_THREAD_DELAY_MILLIS = 2000;
    private final HandlerThread handlerThread;
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private final Handler workerThreadHandler;
    private final IRenderDeviceListener renderDeviceListener;
    private final ExoplayerFactory playerFactory;
    private SimpleExoPlayer player;
    private SurfaceHolder surfaceHolder;

    public PlayerRenderDevice(final ExoplayerFactory playerFactory, final SurfaceHolder surfaceHolder,
                              final IRenderDeviceListener renderDeviceListener) {
        this.handlerThread = new HandlerThread("Exoplayer 2 handler thread");
        this.handlerThread.start();
        this.workerThreadHandler = new Handler(handlerThread.getLooper());
        this.playerFactory = playerFactory;
        this.surfaceHolder = surfaceHolder;
        this.renderDeviceListener = renderDeviceListener;
    }

    /**
     * Must be called before play or stop. The player field is set on the worker looper, and later
     * posts run after it in FIFO order.
     */
    public final void prepare() {
        workerThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                /*
                   Note: All components of Exo are NOT thread safe so worker thread handler is used to
                   call into Exo's SimpleExoPlayer component thereby confining all Exo calls into
                   a single worker thread
                 */
                player = playerFactory.createPlayer(workerThreadHandler, new EventLogger());
                player.addListener(new ExoToPhenixStateForwarder());

                player.setVideoSurfaceHolder(surfaceHolder);
            }
        });
    }

    @Override
    public void release() {
        // The surface holder is cleared on the main thread first. The player is then released on
        // the worker thread, after the tasks already posted there, prepare among them.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // ensure any other surface holder operations (surface changed etc) are not called
                surfaceHolder = null;

                workerThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        player.release();
                    }
                });
            }
        });

        // order matters:
        // 1 - unregister surface holder: so that no more operations are triggered towards the underlying thread
        // 2 - release Exo on the worker thread
        // 3 - quit worker thread once the work posted to it is done (after some delay to ensure last Exo operation
        //     actually completed)

        mainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handlerThread.quitSafely();
            }
        }, CLOSE_WORKER_THREAD_DELAY_MILLIS);
    }

    @Override
    public void play() {
        // Only sets playWhenReady. The PLAYING status is reported later by the forwarder, once the
        // player reaches STATE_READY.
        workerThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                player.setPlayWhenReady(true);
            }
        });
    }

    @Override
    public void stop() {
        workerThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                player.stop();
            }
        });
    }

    private class ExoToPhenixStateForwarder extends Player.DefaultEventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // STATE_BUFFERING falls to default and reports no status, so listeners keep the last
            // status while buffering.
            switch (playbackState) {
                // IDLE is reported as READY, so a stop that returns the player to idle also
                // reports READY.
                case Player.STATE_IDLE:
                    // Exo is setup
                    renderDeviceListener.onPlaybackStatusChanged(RenderDevicePlaybackStatus.READY);
                    break;
                case Player.STATE_READY:
                    // Media is fully loaded and ready to play
                    if (playWhenReady) {
                        renderDeviceListener.onPlaybackStatusChanged(RenderDevicePlaybackStatus.PLAYING);
                    } else {
                        renderDeviceListener.onPlaybackStatusChanged(RenderDevicePlaybackStatus.PAUSED);
                    }
                    break;
                case Player.STATE_ENDED:
                    renderDeviceListener.onPlaybackStatusChanged(RenderDevicePlaybackStatus.ENDED);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            renderDeviceListener.onPermanentFailure(error);
        }
    }
}
