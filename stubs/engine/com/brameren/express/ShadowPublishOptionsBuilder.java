/*
 * Engine stand-in for PublishOptionsBuilder: keeps each value set; the options built carry them.
 */
package com.brameren.express;

import com.brameren.pcast.RendererOptions;
import com.brameren.pcast.UserMediaOptions;
import com.brameren.pcast.UserMediaStream;
import com.brameren.pcast.VideoRenderSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PublishOptionsBuilder.class)
public class ShadowPublishOptionsBuilder extends ExpressBuilder<PublishOptionsBuilder> {
    @Implementation
    protected PublishOptionsBuilder withCapabilitiesNative(String[] capabilities) {
        return with("capabilities", capabilities);
    }

    @Implementation
    protected PublishOptionsBuilder withMediaConstraintsNative(UserMediaOptions userMediaOptions) {
        return with("mediaConstraints", userMediaOptions);
    }

    @Implementation
    protected PublishOptionsBuilder withUserMediaNative(UserMediaStream userMediaStream) {
        return with("userMedia", userMediaStream);
    }

    @Implementation
    protected PublishOptionsBuilder withPreviewRendererOptionsNative(RendererOptions options) {
        return with("previewRendererOptions", options);
    }

    @Implementation
    protected PublishOptionsBuilder withPreviewRendererNative(VideoRenderSurface renderer) {
        return with("previewRenderer", renderer);
    }

    @Implementation
    protected PublishOptionsBuilder withPreviewRendererNative() {
        return with("previewRenderer", ShadowPCastExpress.DEFAULT_RENDERER);
    }

    @Implementation
    protected PublishOptionsBuilder withMonitorNative(MonitorOptions.SetupFailedCallback onSetupFailedCallback,
                                                      MonitorOptions.StreamEndedCallback onStreamEndedCallback,
                                                      MonitorOptions options) {
        return with("monitor", new Object[] {onSetupFailedCallback, onStreamEndedCallback, options});
    }

    @Implementation
    protected PublishOptionsBuilder withConnectOptionsNative(String[] options) {
        return with("connectOptions", options);
    }

    @Implementation
    protected PublishOptionsBuilder withTagsNative(String[] tags) {
        return with("tags", tags);
    }

    @Implementation
    protected PublishOptionsBuilder withStreamTokenNative(String streamToken) {
        return with("streamToken", streamToken);
    }

    @Implementation
    protected PublishOptions buildPublishOptionsNative() {
        return build(PublishOptions.class);
    }
}
