/*
 * A single stateless listener covers ExoPlayer's player, metadata, audio, video, media source and
 * DRM callbacks, plus latency adjustments, and its only effect is log output. Most callbacks are
 * empty. The ones that log are playback parameter changes, load start, completion, cancellation
 * and error, and latency changes. PlayerRenderDevice passes a new instance to its player factory,
 * and player state changes and errors are mapped by that device's own forwarder instead. Because
 * it keeps no fields, one instance can be registered with any number of event sources.
 */
package com.brameren.media.android.exoplayer2;

import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.brameren.environment.Logger;
import com.brameren.media.android.exoplayer2.dashdrm.LatencyAdjuster;

import java.io.IOException;

/**
 * Implements several ExoPlayer listener interfaces at once so one object can be handed to every
 * event source; each interface method needs a body even when nothing is done.
 */
public class EventLogger implements Player.EventListener, MetadataOutput,
        AudioRendererEventListener, VideoRendererEventListener,
        MediaSourceEventListener, DefaultDrmSessionManager.EventListener,
        SimpleExoPlayer.VideoListener, LatencyAdjuster.LatencyEventListener {

    private static final String TAG = EventLogger.class.getSimpleName();

    // Player.EventListener

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // no-op
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // no-op
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // no-op
    }

    /**
     * State changes are not logged here; the render device's forwarder maps them to playback
     * statuses.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // no-op
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // no-op
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        // no-op
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // handled by phenix Player render device
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // no-op
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // The bracketed text is whatever PlaybackParameters.toString produces.
        Logger.debug(TAG, "Playback params changed: [" + playbackParameters +  "]");
    }

    @Override
    public void onSeekProcessed() {
        // no-op
    }

    // MetadataOutput

    @Override
    public void onMetadata(Metadata metadata) {
        // no-op
    }

    // AudioRendererEventListener

    @Override
    public void onAudioEnabled(DecoderCounters counters) {
        // no-op
    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
        // no-op
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs,
                                          long initializationDurationMs) {
        // no-op
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        // no-op
    }

    @Override
    public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        // no-op
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
        // no-op
    }

    // DrmSessionEventListener

    @Override
    public void onDrmKeysLoaded() {
        // no-op
    }

    /**
     * DRM session errors are swallowed without any log line.
     */
    @Override
    public void onDrmSessionManagerError(Exception e) {
        // no-op
    }

    @Override
    public void onDrmKeysRestored() {
        // no-op
    }

    @Override
    public void onDrmKeysRemoved() {
        // no-op
    }

    // MediaSourceEventListener

    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                              int trackSelectionReason, Object trackSelectionData,
                              long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {

        // Only the last path segment of the requested URI is logged, e.g. a segment name rather
        // than the full URL; a URI with no path yields null, which prints as "null".
        Logger.debug(TAG, "Start loading: [" + dataSpec.uri.getLastPathSegment() +  "]");
    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                                int trackSelectionReason, Object trackSelectionData,
                                long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                                long loadDurationMs, long bytesLoaded) {

        // The long duration is formatted with %s as its decimal text, e.g. "Finished loading:
        // [chunk-5] (in [120ms])".
        Logger.debug(TAG, String.format("Finished loading: [%s] (in [%sms])", dataSpec.uri.getLastPathSegment(), loadDurationMs));
    }

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                               int trackSelectionReason, Object trackSelectionData,
                               long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                               long loadDurationMs, long bytesLoaded) {

        Logger.debug(TAG, "Canceled loading: [" + dataSpec.uri.getLastPathSegment() +  "]");
    }

    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                            int trackSelectionReason, Object trackSelectionData,
                            long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                            long loadDurationMs, long bytesLoaded, IOException error,
                            boolean wasCanceled) {

        // Logged at info rather than debug, and without the IOException, so the cause of the error
        // does not appear in the log.
        Logger.info(TAG, "Error loading: [" + dataSpec.uri.getLastPathSegment() +  "]");
    }

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {
        // no-op
    }

    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat,
                                          int trackSelectionReason, Object trackSelectionData,
                                          long mediaTimeMs) {
        // no-op
    }

    // VideoRendererEventListener

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        // no-op
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
                                          long initializationDurationMs) {
        // no-op
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        // no-op
    }

    /**
     * Dropped frame counts are not logged, so frame loss leaves no trace here.
     */
    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        // no-op
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {

        // no-op
    }

    /**
     * This overload receives the Surface from VideoRendererEventListener; the one without
     * arguments comes from SimpleExoPlayer.VideoListener, and both are empty.
     */
    @Override
    public void onRenderedFirstFrame(Surface surface) {
        // no-op
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
        // no-op
    }

    @Override
    public void onRenderedFirstFrame() {
        // no-op
    }

    // LatencyAdjuster.LatencyEventListener

    @Override
    public void onLatencyChanged(long newLatencyMillis) {
        // The value is in milliseconds as passed by LatencyAdjuster, e.g. 1500 logs "Latency
        // changed: [1500 ms]".
        Logger.debug(TAG, "Latency changed: [" + newLatencyMillis +  " ms]");
    }
}
