/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): what a manifest says about one track.
 */
package com.google.android.exoplayer2;

/**
 * Unlike ExoPlayer's Format, this stub overrides neither equals nor hashCode, so two formats with
 * equal fields still compare unequal.
 */
public final class Format {
    public static final int NO_VALUE = -1;

    public final String id;
    public final String containerMimeType;
    public final String codecs;
    public final int bitrate;
    public final int width;
    public final int height;

    public static Format createContainerFormat(String id, String containerMimeType, String codecs, int bitrate,
                                               int width, int height) {
        return new Format(id, containerMimeType, codecs, bitrate, width, height);
    }

    private Format(String id, String containerMimeType, String codecs, int bitrate, int width, int height) {
        this.id = id;
        this.containerMimeType = containerMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + containerMimeType + ", " + codecs + ", " + bitrate + ", [" + width + ", "
                + height + "])";
    }
}
