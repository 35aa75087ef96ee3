/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): the segments of the selected representation, in template
 * order, loaded through the given data source.
 */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.dash.manifest.SegmentBase;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.LoaderErrorThrower;

public class DefaultDashChunkSource implements DashChunkSource {
    private final DashManifest manifest;
    private final int periodIndex;
    private final int[] adaptationSetIndices;
    private final TrackSelection trackSelection;
    private final DataSource dataSource;
    private int chunksHandedOut;

    /**
     * Ignores the error thrower, track type, clock offset, segments per load and both track flags,
     * all of which ExoPlayer's chunk source uses.
     */
    public DefaultDashChunkSource(LoaderErrorThrower manifestLoaderErrorThrower, DashManifest manifest,
                                  int periodIndex, int[] adaptationSetIndices, TrackSelection trackSelection,
                                  int trackType, DataSource dataSource, long elapsedRealtimeOffsetMs,
                                  int maxSegmentsPerLoad, boolean enableEventMessageTrack, boolean enableCea608Track) {
        this.manifest = manifest;
        this.periodIndex = periodIndex;
        this.adaptationSetIndices = adaptationSetIndices;
        this.trackSelection = trackSelection;
        this.dataSource = dataSource;
    }

    @Override
    public Chunk getNextChunk() {
        final Period period = manifest.getPeriod(periodIndex);
        final Representation representation = period.adaptationSets.get(adaptationSetIndices[0])
                .representations.get(trackSelection.getSelectedIndexInTrackGroup());
        if (!(representation.segmentBase instanceof SegmentBase.SegmentTemplate)) {
            return null;
        }
        final SegmentBase.SegmentTemplate template = (SegmentBase.SegmentTemplate) representation.segmentBase;
        // Counts up from the first segment with no end or live-edge check and no initialization
        // chunk; ExoPlayer picks the segment for the playback position and loads initialization
        // data first.
        final int segmentNum = template.getFirstSegmentNum() + chunksHandedOut++;
        final long startTimeUs = period.startMs * 1000 + template.getSegmentTimeUs(segmentNum);
        final DataSpec dataSpec = new DataSpec(template.getSegmentUrl(representation, segmentNum)
                .resolveUri(representation.baseUrl));
        return new Chunk(dataSource, dataSpec, C.DATA_TYPE_MEDIA, representation.format,
                trackSelection.getSelectionReason(), null, startTimeUs,
                startTimeUs + template.getSegmentDurationUs(segmentNum));
    }

    @Override
    public void onChunkLoadCompleted(Chunk chunk) {
        // Nothing to keep: the stand-in loads no initialization data or index from a chunk.
    }
}
