/*
 * An immutable width and height pair. The fields are long and nothing checks that they are
 * positive.
 */
package com.brameren.pcast;

/**
 * Width and height of a video, in pixels.
 */
public final class Dimensions {
    public final long width;

    public final long height;

    public Dimensions(long width, long height) {
        this.width = width;
        this.height = height;
    }
}
