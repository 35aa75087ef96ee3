/*
 * Engine stand-in for SubscribeOptionsBuilder: keeps each value set; the options built carry them.
 */
package com.brameren.express;

import com.brameren.pcast.RendererOptions;
import com.brameren.pcast.VideoRenderSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SubscribeOptionsBuilder.class)
public class ShadowSubscribeOptionsBuilder extends ExpressBuilder<SubscribeOptionsBuilder> {
    @Implementation
    protected SubscribeOptionsBuilder withCapabilitiesNative(String[] capabilities) {
        return with("capabilities", capabilities);
    }

    @Implementation
    protected SubscribeOptionsBuilder withStreamIdNative(String streamId) {
        return with("streamId", streamId);
    }

    @Implementation
    protected SubscribeOptionsBuilder withRendererOptionsNative(RendererOptions rendererOptions) {
        return with("rendererOptions", rendererOptions);
    }

    @Implementation
    protected SubscribeOptionsBuilder withRendererNative(VideoRenderSurface videoRenderSurface) {
        return with("renderer", videoRenderSurface);
    }

    /** Subscribes with no renderer (without a renderer set, a subscribe renders without a surface). */
    @Implementation
    protected SubscribeOptionsBuilder withRendererNative() {
        return with("renderer", null);
    }

    @Implementation
    protected SubscribeOptionsBuilder withMonitorNative(MonitorOptions.SetupFailedCallback setupFailedCallback,
            MonitorOptions.StreamEndedCallback streamEndedCallback, MonitorOptions options) {
        return with("monitor", new Object[] {setupFailedCallback, streamEndedCallback, options});
    }

    @Implementation
    protected SubscribeOptionsBuilder withConnectOptionsNative(String[] connectOptions) {
        return with("connectOptions", connectOptions);
    }

    @Implementation
    protected SubscribeOptionsBuilder withTagsNative(String[] tags) {
        return with("tags", tags);
    }

    @Implementation
    protected SubscribeOptionsBuilder withStreamTokenNative(String streamToken) {
        return with("streamToken", streamToken);
    }

    @Implementation
    protected SubscribeOptions buildSubscribeOptionsNative() {
        return build(SubscribeOptions.class);
    }
}
