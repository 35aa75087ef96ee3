/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): one representation of an adaptation set.
 */
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.Format;

/**
 * A concrete class here, while ExoPlayer's Representation is abstract and built through
 * newInstance.
 */
public class Representation {
    public final Format format;
    public final String baseUrl;
    public final SegmentBase segmentBase;

    public Representation(Format format, String baseUrl, SegmentBase segmentBase) {
        this.format = format;
        this.baseUrl = baseUrl;
        this.segmentBase = segmentBase;
    }
}
