/*
 * Engine stand-in for SubscribeToMemberStreamOptionsBuilder: keeps each value set; the options built carry them.
 */
package com.brameren.express;

import com.brameren.pcast.RendererOptions;
import com.brameren.pcast.VideoRenderSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SubscribeToMemberStreamOptionsBuilder.class)
public class ShadowSubscribeToMemberStreamOptionsBuilder extends ExpressBuilder<SubscribeToMemberStreamOptionsBuilder> {
    @Implementation
    protected SubscribeToMemberStreamOptionsBuilder withCapabilitiesNative(String[] capabilities) {
        return with("capabilities", capabilities);
    }

    @Implementation
    protected SubscribeToMemberStreamOptionsBuilder withRendererOptionsNative(RendererOptions rendererOptions) {
        return with("rendererOptions", rendererOptions);
    }

    @Implementation
    protected SubscribeToMemberStreamOptionsBuilder withRendererNative(VideoRenderSurface videoRenderSurface) {
        return with("renderer", videoRenderSurface);
    }

    /** Subscribes with no renderer (without a renderer set, a subscribe renders without a surface). */
    @Implementation
    protected SubscribeToMemberStreamOptionsBuilder withRendererNative() {
        return with("renderer", null);
    }

    @Implementation
    protected SubscribeToMemberStreamOptionsBuilder withMonitorNative(MonitorOptions.SetupFailedCallback setupFailedCallback,
            MonitorOptions.StreamEndedCallback streamEndedCallback, MonitorOptions options) {
        return with("monitor", new Object[] {setupFailedCallback, streamEndedCallback, options});
    }

    @Implementation
    protected SubscribeToMemberStreamOptionsBuilder withConnectOptionsNative(String[] connectOptions) {
        return with("connectOptions", connectOptions);
    }

    @Implementation
    protected SubscribeToMemberStreamOptionsBuilder withTagsNative(String[] tags) {
        return with("tags", tags);
    }

    @Implementation
    protected SubscribeToMemberStreamOptionsBuilder withStreamTokenNative(String streamToken) {
        return with("streamToken", streamToken);
    }

    @Implementation
    protected SubscribeToMemberStreamOptions buildSubscribeToMemberStreamOptionsNative() {
        return build(SubscribeToMemberStreamOptions.class);
    }
}
