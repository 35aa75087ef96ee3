/*
 * Engine stand-in for JoinChannelOptionsBuilder: keeps each value set; the options built carry them.
 */
package com.brameren.express;

import com.brameren.pcast.RendererOptions;
import com.brameren.pcast.VideoRenderSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JoinChannelOptionsBuilder.class)
public class ShadowJoinChannelOptionsBuilder extends ExpressBuilder<JoinChannelOptionsBuilder> {
    @Implementation
    protected JoinChannelOptionsBuilder withRendererOptionsNative(RendererOptions rendererOptions) {
        return with("rendererOptions", rendererOptions);
    }

    @Implementation
    protected JoinChannelOptionsBuilder withRendererNative(VideoRenderSurface videoRenderSurface) {
        return with("renderer", videoRenderSurface);
    }

    @Implementation
    protected JoinChannelOptionsBuilder withRendererNative() {
        return with("renderer", ShadowPCastExpress.DEFAULT_RENDERER);
    }

    @Implementation
    protected JoinChannelOptionsBuilder withStreamSelectionStrategyNative(StreamSelectionStrategy streamSelectionStrategy) {
        return with("streamSelectionStrategy", streamSelectionStrategy);
    }

    @Implementation
    protected JoinChannelOptionsBuilder withJoinRoomOptionsNative(JoinRoomOptions joinRoomOptions) {
        return with("joinRoomOptions", joinRoomOptions);
    }

    @Implementation
    protected JoinChannelOptions buildJoinChannelOptionsNative() {
        return build(JoinChannelOptions.class);
    }
}
