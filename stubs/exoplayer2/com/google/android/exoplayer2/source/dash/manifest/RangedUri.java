/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): a URI, relative to a base URL, with a byte range.
 */
package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;

import java.net.URI;

public final class RangedUri {
    public final long start;
    public final long length;
    private final String referenceUri;

    public RangedUri(String referenceUri, long start, long length) {
        this.referenceUri = referenceUri == null ? "" : referenceUri;
        this.start = start;
        this.length = length;
    }

    public Uri resolveUri(String baseUri) {
        return Uri.parse(resolve(baseUri, referenceUri));
    }

    static String resolve(String baseUri, String referenceUri) {
        return baseUri == null ? referenceUri : URI.create(baseUri).resolve(referenceUri).toString();
    }
}
