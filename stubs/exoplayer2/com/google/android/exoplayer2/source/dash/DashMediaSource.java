/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): a DASH source. It fetches the manifest through its data
 * source factory and parses it with its parser, resolves the elapsed-realtime offset from a direct UTCTiming element,
 * and loads the first segment of the selected video track through a chunk source from its chunk source factory. Every
 * load is reported to its listener through its handler.
 */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.UtcTimingElement;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.function.Consumer;

public final class DashMediaSource implements MediaSource {

    public static final class Factory {
        private final DashChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;
        private ParsingLoadable.Parser<? extends DashManifest> manifestParser;

        public Factory(DashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public Factory setManifestParser(ParsingLoadable.Parser<? extends DashManifest> manifestParser) {
            this.manifestParser = manifestParser;
            return this;
        }

        public DashMediaSource createMediaSource(Uri manifestUri, Handler eventHandler,
                                                 MediaSourceEventListener eventListener) {
            return new DashMediaSource(manifestUri, manifestDataSourceFactory,
                    manifestParser != null ? manifestParser : new DashManifestParser(), chunkSourceFactory,
                    eventHandler, eventListener);
        }
    }

    private interface Load {
        long run() throws IOException;
    }

    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;
    private final ParsingLoadable.Parser<? extends DashManifest> manifestParser;
    private final DashChunkSource.Factory chunkSourceFactory;
    private final Handler eventHandler;
    private final MediaSourceEventListener eventListener;
    private volatile DashManifest manifest;
    private volatile TrackGroupArray trackGroups;
    private volatile long elapsedRealtimeOffsetMs;

    private DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                            ParsingLoadable.Parser<? extends DashManifest> manifestParser,
                            DashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                            MediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.manifestParser = manifestParser;
        this.chunkSourceFactory = chunkSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public Timeline prepareSource() throws IOException {
        // The manifest is loaded once, on the calling thread; ExoPlayer loads it on its own Loader
        // thread and reloads a dynamic manifest as minimumUpdatePeriod asks.
        final DataSource dataSource = manifestDataSourceFactory.createDataSource();
        final DataSpec dataSpec = new DataSpec(manifestUri);
        loadAndReport(dataSpec, C.DATA_TYPE_MANIFEST, C.TRACK_TYPE_UNKNOWN, null, C.SELECTION_REASON_UNKNOWN, null,
                C.TIME_UNSET, C.TIME_UNSET, () -> {
                    final byte[] data = Util.readToEnd(dataSource, dataSpec);
                    manifest = manifestParser.parse(manifestUri, new ByteArrayInputStream(data));
                    return data.length;
                });
        elapsedRealtimeOffsetMs = resolveElapsedRealtimeOffsetMs(manifest.utcTiming);

        // Only the first period becomes track groups, one per adaptation set; ExoPlayer can also
        // merge switchable sets and add event message or CEA-608 tracks.
        final Period period = manifest.getPeriod(0);
        final TrackGroup[] groups = new TrackGroup[period.adaptationSets.size()];
        for (int i = 0; i < groups.length; i++) {
            final AdaptationSet adaptationSet = period.adaptationSets.get(i);
            final Format[] formats = new Format[adaptationSet.representations.size()];
            for (int j = 0; j < formats.length; j++) {
                formats[j] = adaptationSet.representations.get(j).format;
            }
            groups[i] = new TrackGroup(formats);
        }
        trackGroups = new TrackGroupArray(groups);
        return new DashTimeline(manifest);
    }

    @Override
    public Object getManifest() {
        return manifest;
    }

    /**
     * A static presentation starts at its beginning; a live one at "now" (the server's clock when UTC timing gave an
     * offset) less the availability start time and the suggested presentation delay.
     */
    @Override
    public long getDefaultPositionMs() {
        if (!manifest.dynamic || manifest.availabilityStartTime == C.TIME_UNSET) {
            return 0;
        }
        final long nowMs = elapsedRealtimeOffsetMs != 0
                ? SystemClock.elapsedRealtime() + elapsedRealtimeOffsetMs : System.currentTimeMillis();
        // No delay is used when the manifest suggests none, whereas ExoPlayer's default falls back
        // to a fixed 30 seconds.
        final long presentationDelayMs = manifest.suggestedPresentationDelay == C.TIME_UNSET
                ? 0 : manifest.suggestedPresentationDelay;
        return Math.max(0, nowMs - manifest.availabilityStartTime - presentationDelayMs);
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    @Override
    public long loadFirstVideoChunk(TrackSelectionArray trackSelections) throws IOException {
        for (int i = 0; i < trackSelections.length; i++) {
            final TrackSelection selection = trackSelections.get(i);
            if (selection == null) {
                continue;
            }
            final int adaptationSetIndex = trackGroups.indexOf(selection.getTrackGroup());
            final int type = manifest.getPeriod(0).adaptationSets.get(adaptationSetIndex).type;
            if (type != C.TRACK_TYPE_VIDEO) {
                continue;
            }
            // The manifest has loaded by then, so the chunk source has no manifest error to rethrow.
            final DashChunkSource chunkSource = chunkSourceFactory.createDashChunkSource(() -> { }, manifest, 0,
                    new int[]{adaptationSetIndex}, selection, type, elapsedRealtimeOffsetMs, false, false);
            final Chunk chunk = chunkSource.getNextChunk();
            if (chunk == null) {
                throw new IOException("No segment template for " + selection.getSelectedFormat());
            }
            loadAndReport(chunk.dataSpec, chunk.type, type, chunk.trackFormat, chunk.trackSelectionReason,
                    chunk.trackSelectionData, chunk.startTimeUs, chunk.endTimeUs, () -> {
                        chunk.load();
                        chunkSource.onChunkLoadCompleted(chunk);
                        return chunk.bytesLoaded();
                    });
            return chunk.endTimeUs - chunk.startTimeUs;
        }
        return 0;
    }

    /**
     * The server's time less this device's elapsed realtime, from a direct UTCTiming element; 0 (use the system
     * clock) without one.
     */
    private static long resolveElapsedRealtimeOffsetMs(UtcTimingElement utcTiming) {
        // Only the direct schemes are read; ExoPlayer also fetches the time over HTTP for the
        // http-iso and http-xsdate schemes.
        if (utcTiming != null && (Util.areEqual(utcTiming.schemeIdUri, "urn:mpeg:dash:utc:direct:2014")
                || Util.areEqual(utcTiming.schemeIdUri, "urn:mpeg:dash:utc:direct:2012"))) {
            return Util.parseXsDateTime(utcTiming.value) - SystemClock.elapsedRealtime();
        }
        return 0;
    }

    private void loadAndReport(DataSpec dataSpec, int dataType, int trackType, Format format, int reason,
                               Object selectionData, long startTimeUs, long endTimeUs, Load load) throws IOException {
        final long mediaStartMs = C.usToMs(startTimeUs);
        final long mediaEndMs = C.usToMs(endTimeUs);
        final long startedMs = SystemClock.elapsedRealtime();
        dispatch(listener -> listener.onLoadStarted(dataSpec, dataType, trackType, format, reason, selectionData,
                mediaStartMs, mediaEndMs, startedMs));
        try {
            final long bytesLoaded = load.run();
            final long endedMs = SystemClock.elapsedRealtime();
            dispatch(listener -> listener.onLoadCompleted(dataSpec, dataType, trackType, format, reason,
                    selectionData, mediaStartMs, mediaEndMs, endedMs, endedMs - startedMs, bytesLoaded));
        } catch (IOException e) {
            final long endedMs = SystemClock.elapsedRealtime();
            dispatch(listener -> listener.onLoadError(dataSpec, dataType, trackType, format, reason, selectionData,
                    mediaStartMs, mediaEndMs, endedMs, endedMs - startedMs, 0, e, false));
            throw e;
        }
    }

    private void dispatch(Consumer<MediaSourceEventListener> event) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> event.accept(eventListener));
        }
    }

    /**
     * One window from the presentation's start; each period sits at its start time.
     */
    private static final class DashTimeline extends Timeline {
        private final DashManifest manifest;

        DashTimeline(DashManifest manifest) {
            this.manifest = manifest;
        }

        @Override
        public int getPeriodCount() {
            return manifest.getPeriodCount();
        }

        @Override
        public Timeline.Period getPeriod(int periodIndex, Timeline.Period period) {
            return period.set(manifest.getPeriod(periodIndex).startMs * 1000);
        }
    }
}
