/*
 * Engine stand-in for ExpressSubscriber: the MediaStream of a subscription through the express, with the options'
 * monitor, which stopping the subscriber ends.
 */
package com.brameren.express;

import com.brameren.pcast.MediaStream;
import com.brameren.pcast.MediaStreamTrack;
import com.brameren.pcast.Renderer;
import com.brameren.pcast.RendererOptions;
import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(ExpressSubscriber.class)
public class ShadowExpressSubscriber {
    private MediaStream media;
    private ShadowPCastExpress.Monitor monitor;

    static ExpressSubscriber create(MediaStream media, ShadowPCastExpress.Monitor monitor) {
        final ExpressSubscriber subscriber = EnginePlatform.create(ExpressSubscriber.class);
        final ShadowExpressSubscriber shadow = (ShadowExpressSubscriber) Shadow.extract(subscriber);
        shadow.media = media;
        shadow.monitor = monitor;
        return subscriber;
    }

    @Implementation
    protected Renderer createRendererNative() {
        return media.createRenderer();
    }

    @Implementation
    protected Renderer createRendererNative(RendererOptions rendererOptions) {
        return media.createRenderer(rendererOptions);
    }

    @Implementation
    protected MediaStreamTrack[] getAudioTracksNative() {
        return media.getAudioTracks();
    }

    @Implementation
    protected MediaStreamTrack[] getVideoTracksNative() {
        return media.getVideoTracks();
    }

    @Implementation
    protected MediaStreamTrack[] getTracksNative() {
        return media.getTracks();
    }

    @Implementation
    protected void stopNative() {
        if (monitor != null) {
            monitor.cancel();
        }
        media.stop();
    }

    @Implementation
    protected void enableAudioNative() {
        ShadowExpressPublisher.enable(media.getAudioTracks(), true);
    }

    @Implementation
    protected void disableAudioNative() {
        ShadowExpressPublisher.enable(media.getAudioTracks(), false);
    }

    @Implementation
    protected void enableVideoNative() {
        ShadowExpressPublisher.enable(media.getVideoTracks(), true);
    }

    @Implementation
    protected void disableVideoNative() {
        ShadowExpressPublisher.enable(media.getVideoTracks(), false);
    }
}
