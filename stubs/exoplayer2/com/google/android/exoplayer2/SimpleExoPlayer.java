/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): a player that loads what its media source names, asks its
 * LoadControl, moves through its states and keeps a playback clock. It decodes and draws nothing.
 *
 * Loading runs on the player's own thread; state changes and listener calls go through a handler on the looper of the
 * thread that created the player (the main looper when that thread has none).
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class SimpleExoPlayer implements Player {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private final DefaultRenderersFactory renderersFactory;
    private final Renderer[] renderers;
    private final DefaultTrackSelector trackSelector;
    private final LoadControl loadControl;
    private final Handler eventHandler;
    private final ExecutorService loadingThread = Executors.newSingleThreadExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "ExoPlayer stand-in loader");
        thread.setDaemon(true);
        return thread;
    });
    private final Set<EventListener> listeners = new CopyOnWriteArraySet<>();

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private Timeline timeline = Timeline.EMPTY;
    private long positionMs;
    private long positionRealtimeMs = SystemClock.elapsedRealtime();
    // Bumped by prepare, stop and release, so the results of an older preparation are dropped.
    private int preparation;
    private boolean released;

    SimpleExoPlayer(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector,
                    LoadControl loadControl) {
        this.renderersFactory = renderersFactory;
        this.renderers = renderersFactory.createRenderers();
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        final Looper looper = Looper.myLooper();
        this.eventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    // Nothing is decoded or drawn, so renderer, video and metadata listeners never hear anything and the surface
    // is not used.
    public void addAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void addVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void addVideoListener(VideoListener listener) {
    }

    public void addMetadataOutput(MetadataOutput output) {
    }

    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
    }

    public void prepare(final MediaSource mediaSource) {
        final int current;
        synchronized (this) {
            current = ++preparation;
            timeline = Timeline.EMPTY;
            resetPosition(0);
            setPlaybackState(STATE_BUFFERING);
        }
        loadingThread.execute(() -> load(mediaSource, current));
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            resetPosition(getCurrentPosition());
            this.playWhenReady = playWhenReady;
            notifyPlayerStateChanged();
        }
    }

    public synchronized void stop() {
        if (!released) {
            preparation++;
            stopInternal();
        }
    }

    public synchronized void release() {
        released = true;
        preparation++;
        loadingThread.shutdownNow();
        loadControl.onReleased();
    }

    public synchronized void seekTo(long positionMs) {
        // A seek loads nothing and sends no onPositionDiscontinuity, while the real player
        // rebuffers at the new position and reports the discontinuity.
        resetPosition(positionMs);
        notifyListeners(EventListener::onSeekProcessed);
    }

    public synchronized long getCurrentPosition() {
        if (playbackState == STATE_READY && playWhenReady) {
            // The clock runs on past the end of the media, and the state never becomes
            // STATE_ENDED, unlike the real player.
            return positionMs + (long) ((SystemClock.elapsedRealtime() - positionRealtimeMs) * playbackParameters.speed);
        }
        return positionMs;
    }

    public synchronized void setPlaybackParameters(PlaybackParameters playbackParameters) {
        final PlaybackParameters parameters = playbackParameters != null ? playbackParameters : PlaybackParameters.DEFAULT;
        resetPosition(getCurrentPosition());
        this.playbackParameters = parameters;
        notifyListeners(listener -> listener.onPlaybackParametersChanged(parameters));
    }

    public synchronized PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    public synchronized Timeline getCurrentTimeline() {
        return timeline;
    }

    /**
     * The last period that starts at or before the current position.
     */
    public synchronized int getCurrentPeriodIndex() {
        final Timeline.Period period = new Timeline.Period();
        final long position = getCurrentPosition();
        int index = 0;
        for (int i = 1; i < timeline.getPeriodCount(); i++) {
            if (timeline.getPeriod(i, period).getPositionInWindowMs() <= position) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Runs on the loading thread: manifest, track selection, DRM keys, then the first video chunk.
     */
    private void load(MediaSource mediaSource, int current) {
        try {
            loadControl.onPrepared();
            final Timeline newTimeline = mediaSource.prepareSource();
            final Object manifest = mediaSource.getManifest();
            final long startPositionMs = mediaSource.getDefaultPositionMs();
            onLoadingThreadResult(current, () -> {
                timeline = newTimeline;
                resetPosition(startPositionMs);
                notifyListeners(listener -> listener.onTimelineChanged(newTimeline, manifest));
            });

            final TrackGroupArray trackGroups = mediaSource.getTrackGroups();
            final TrackSelectionArray trackSelections = trackSelector.selectTracks(renderers, trackGroups);
            loadControl.onTracksSelected(renderers, trackGroups, trackSelections);
            onLoadingThreadResult(current,
                    () -> notifyListeners(listener -> listener.onTracksChanged(trackGroups, trackSelections)));

            final DrmSessionManager<?> drmSessionManager = renderersFactory.getDrmSessionManager();
            if (drmSessionManager != null) {
                try {
                    drmSessionManager.acquireSession();
                } catch (Exception e) {
                    // Without keys nothing can be played: the renderers fail playback.
                    fail(current, ExoPlaybackException.createForRenderer(e));
                    return;
                }
            }

            // onLoadingChanged is never sent here, while the real player reports when loading
            // starts and stops.
            long bufferedDurationUs = 0;
            if (loadControl.shouldContinueLoading(bufferedDurationUs)) {
                bufferedDurationUs += mediaSource.loadFirstVideoChunk(trackSelections);
            }
            // Readiness is asked only once, after at most one chunk: if the LoadControl declines,
            // the player stays buffering for good, whereas the real player keeps loading and asks
            // again.
            if (loadControl.shouldStartPlayback(bufferedDurationUs, false)) {
                onLoadingThreadResult(current, () -> setPlaybackState(STATE_READY));
            }
        } catch (IOException e) {
            fail(current, ExoPlaybackException.createForSource(e));
        } catch (RuntimeException e) {
            fail(current, ExoPlaybackException.createForUnexpected(e));
        }
    }

    private void fail(int current, ExoPlaybackException error) {
        onLoadingThreadResult(current, () -> {
            notifyListeners(listener -> listener.onPlayerError(error));
            stopInternal();
        });
    }

    private void onLoadingThreadResult(int current, Runnable change) {
        eventHandler.post(() -> {
            synchronized (SimpleExoPlayer.this) {
                if (!released && current == preparation) {
                    change.run();
                }
            }
        });
    }

    private void stopInternal() {
        loadControl.onStopped();
        setPlaybackState(STATE_IDLE);
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState != playbackState) {
            resetPosition(getCurrentPosition());
            this.playbackState = playbackState;
            notifyPlayerStateChanged();
        }
    }

    private void resetPosition(long positionMs) {
        this.positionMs = positionMs;
        this.positionRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void notifyPlayerStateChanged() {
        final boolean playWhenReady = this.playWhenReady;
        final int playbackState = this.playbackState;
        notifyListeners(listener -> listener.onPlayerStateChanged(playWhenReady, playbackState));
    }

    private void notifyListeners(Consumer<EventListener> event) {
        eventHandler.post(() -> {
            synchronized (SimpleExoPlayer.this) {
                if (released) {
                    return;
                }
            }
            for (EventListener listener : listeners) {
                event.accept(listener);
            }
        });
    }
}
