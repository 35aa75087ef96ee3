package com.brameren.media.video;

/**
 * How video is fitted into the render surface.
 */
public enum AspectRatioMode {
    /**
     * The renderer chooses the mode.
     */
    AUTOMATIC,

    /**
     * Fill the surface, cropping what does not fit.
     */
    FILL,

    /**
     * Show the whole frame, with bars where it does not fill the surface.
     */
    LETTERBOX
}
