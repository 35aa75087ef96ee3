/*
 * Assembles a SimpleExoPlayer for a live DASH URL. DRM is set up only when a license URL can be
 * read from the manifest, and in that case video height is capped. Buffering uses a
 * start-immediately load control with a fixed buffer target. One LatencyAdjuster is created per
 * player and shared by the chunk source, the manifest parser and the ChunkLoadMonitor, which all
 * feed it timing data. The player must exist before the adjuster, and the adjuster before the
 * media source, which is passed to prepare last.
 */
package com.brameren.media.android.exoplayer2.dashdrm;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.brameren.environment.Logger;
import com.brameren.media.android.exoplayer2.EventLogger;
import com.brameren.media.android.exoplayer2.ExoplayerFactory;
import com.brameren.system.PhenixRuntimeException;
import com.brameren.system.Utilities;

public final class DashDrmPlayerFactory implements ExoplayerFactory {

    private static final String TAG = DashDrmPlayerFactory.class.getSimpleName();

    /**
     * Converted to microseconds by RealTimeLoadControl (7,000 ms becomes 7,000,000 µs); loading
     * pauses once this much is buffered.
     */
    private static final int BUFFER_TARGET_MS = 7_000;
    /**
     * Handed to AdaptiveTrackSelection as the minimum buffered duration before it may switch to a
     * higher quality.
     */
    private static final int MIN_DURATION_FOR_QUALITY_INCREASE_MS = 5_000;


    /**
     * Passed to LatencyAdjuster; while false, first-chunk messages are only logged and no
     * start-position seek happens.
     */
    private static final boolean ENABLE_START_ADJUSTMENT_FEATURE = false;
    // Max video height allowed when a DRM session manager is in use
    private static final int DRM_HOOK_MAX_VIDEO_HEIGHT = 480;

    /**
     * Shared by the track selector and the chunk data source, so chunk download throughput drives
     * adaptive selection. The manifest data source is built with a null meter and does not
     * contribute.
     */
    private final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    private final String userAgent;
    private final String url;
    private final Context context;

    public DashDrmPlayerFactory(final Context context, String url, String userAgent) {
        this.userAgent = userAgent;
        this.url = url;
        this.context = context;
    }

    @Override
    public SimpleExoPlayer createPlayer(Handler handler, EventLogger eventLogger) {
        Utilities.requireNonNull(handler);
        final SimpleExoPlayer player;
        try {
            // Returns null when no license URL is found; null then means renderers without DRM and
            // an uncapped track selector.
            final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager =
                    DrmUtilities.createDrmSessionManager(url, userAgent, handler, eventLogger);
            final DefaultTrackSelector trackSelector = createTrackSelector(drmSessionManager != null);
            player = ExoPlayerFactory.newSimpleInstance(
                    new DefaultRenderersFactory(context, drmSessionManager),
                    trackSelector,
                    new RealTimeLoadControl(BUFFER_TARGET_MS));
        } catch (UnsupportedDrmException e) {
            // The checked DRM failure becomes an unchecked one, so callers of createPlayer get no
            // checked exception.
            throw new PhenixRuntimeException("DRM scheme not supported.", e);
        }

        // LatencyAdjuster is a Handler built with the implicit no-argument constructor, so it
        // binds to the calling thread's Looper. createPlayer must therefore run on a thread that
        // has one, and all latency messages are handled there.
        final LatencyAdjuster latencyAdjuster = new LatencyAdjuster(player, ENABLE_START_ADJUSTMENT_FEATURE);

        // The logger is optional; without it no debug listeners are attached and ChunkLoadMonitor
        // forwards to nothing.
        if (eventLogger != null) {
            player.addAudioDebugListener(eventLogger);
            player.addVideoDebugListener(eventLogger);
            player.addListener(eventLogger);
            player.addVideoListener(eventLogger);
            player.addMetadataOutput(eventLogger);
            latencyAdjuster.setLatencyEventListener(eventLogger);
        }
        final MediaSource mediaSource = buildDashMediaSource(url, latencyAdjuster, handler, eventLogger);
        player.prepare(mediaSource);
        return player;
    }

    /**
     * Width stays unrestricted (Integer.MAX_VALUE) and only the height is limited, so any track
     * taller than 480 px is excluded while DRM is active.
     */
    private DefaultTrackSelector createTrackSelector(boolean limitVideoSize) {
        final DefaultTrackSelector trackSelector = createTrackSelector();
        if (limitVideoSize) {
            trackSelector.setParameters(
                    trackSelector.getParameters()
                            .withMaxVideoSize(Integer.MAX_VALUE, DRM_HOOK_MAX_VIDEO_HEIGHT));
            Logger.warn(TAG, "Max quality was reduced to [" + DRM_HOOK_MAX_VIDEO_HEIGHT + "p]");
        }
        return trackSelector;
    }

    /**
     * The values fill AdaptiveTrackSelection.Factory's parameters in order: the bandwidth meter,
     * 800000 as the initial bitrate cap, the quality-increase buffer threshold, two
     * Integer.MAX_VALUE duration limits, and 0.75 as the fraction of estimated bandwidth used.
     */
    private DefaultTrackSelector createTrackSelector() {
        return new DefaultTrackSelector(
                new AdaptiveTrackSelection.Factory(
                        bandwidthMeter,
                        800000,
                        MIN_DURATION_FOR_QUALITY_INCREASE_MS,
                        Integer.MAX_VALUE,
                        Integer.MAX_VALUE,
                        0.75f));
    }

    /**
     * Chunks load through PhenixDashChunkSource with the metered HTTP factory; the manifest uses
     * an unmetered factory and is parsed by PhenixManifestParser. Load events reach the logger
     * only through ChunkLoadMonitor, which intercepts the first video chunk.
     */
    private DashMediaSource buildDashMediaSource(String url, LatencyAdjuster latencyAdjuster, Handler handler, MediaSourceEventListener eventLogger) {
        return new DashMediaSource.Factory(
                new PhenixDashChunkSource(
                        new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter),
                        latencyAdjuster),
                new DefaultHttpDataSourceFactory(userAgent, null))
                .setManifestParser(new PhenixManifestParser(latencyAdjuster))
                .createMediaSource(
                        Uri.parse(url),
                        handler,
                        new ChunkLoadMonitor(latencyAdjuster, eventLogger));
    }
}
