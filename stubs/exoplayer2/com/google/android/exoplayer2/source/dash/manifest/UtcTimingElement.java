/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): a DASH UTCTiming element.
 */
package com.google.android.exoplayer2.source.dash.manifest;

public final class UtcTimingElement {
    public final String schemeIdUri;
    public final String value;

    public UtcTimingElement(String schemeIdUri, String value) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
    }

    @Override
    public String toString() {
        return schemeIdUri + ", " + value;
    }
}
