package com.brameren.pcast;

import com.brameren.media.video.AspectRatioMode;

/**
 * RendererOptions are an optional set of parameters that can be applied
 * to Renderer objects.
 */
public final class RendererOptions {
    /**
     * Optional default is AUTOMATIC.
     */
    public AspectRatioMode aspectRatioMode;

    /**
     * Optional, Use the null video device regardless of platform video device.
     */
    public boolean useNullVideoDevice;

    /**
     * Optional, Use the null audio device regardless of platform audio device.
     */
    public boolean useNullAudioDevice;

    /**
     * Defaults: AUTOMATIC aspect ratio and real platform devices. The fields are public and can be
     * changed after construction.
     */
    public RendererOptions() {
        // Default option values
        aspectRatioMode = AspectRatioMode.AUTOMATIC;
        // Both device flags start false, the same as Java's default for boolean fields, so
        // platform devices are used unless set true.
        useNullVideoDevice = false;
        useNullAudioDevice = false;
    }
}
