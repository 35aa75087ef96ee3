/*
 * Engine stand-in for ExpressPublisher: a live stream published through the express (EnginePlatform.LiveStream),
 * with its Publisher and local media for a local publish; a remote publish has neither (the platform ingests the
 * URI, so there are no tracks here and no upload to limit), and its data quality is what a player of the URI
 * reports, as for a subscriber's renderer of it (the player starts when the app first sets the callback and stops
 * when the stream ends). The options' monitor hears the stream's end unless the app stopped it.
 */
package com.brameren.express;

import com.brameren.common.Disposable;
import com.brameren.common.ShadowDisposable;
import com.brameren.pcast.MediaStream;
import com.brameren.pcast.MediaStreamTrack;
import com.brameren.pcast.Publisher;
import com.brameren.pcast.Renderer;
import com.brameren.pcast.ShadowMediaStream;
import com.brameren.pcast.StreamEndedReason;
import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(ExpressPublisher.class)
public class ShadowExpressPublisher {
    @RealObject
    private ExpressPublisher realPublisher;

    private Publisher publisher;
    private MediaStream media;
    private EnginePlatform.LiveStream live;
    private ShadowPCastExpress.Monitor monitor;
    /** For a remote publish: the player of the stream URI, once the app asks for the data quality. */
    private Renderer player;

    static ExpressPublisher create(Publisher publisher, MediaStream media, EnginePlatform.LiveStream live,
                                   final ShadowPCastExpress.Monitor monitor) {
        final ExpressPublisher expressPublisher = EnginePlatform.create(ExpressPublisher.class);
        final ShadowExpressPublisher shadow = (ShadowExpressPublisher) Shadow.extract(expressPublisher);
        shadow.publisher = publisher;
        shadow.media = media;
        shadow.live = live;
        shadow.monitor = monitor;
        if (monitor != null) {
            synchronized (EnginePlatform.class) {
                live.onEnded.add((reason, detail) -> monitor.ended((StreamEndedReason) reason, detail));
            }
        }
        return expressPublisher;
    }

    /** Enables or disables the tracks (none when there is no local media). */
    static void enable(MediaStreamTrack[] tracks, boolean enabled) {
        for (MediaStreamTrack track : tracks) {
            track.setEnabled(enabled);
        }
    }

    private MediaStreamTrack[] tracks(boolean video) {
        return media == null ? new MediaStreamTrack[0] : video ? media.getVideoTracks() : media.getAudioTracks();
    }

    @Implementation
    protected String getStreamIdNative() {
        return live.id;
    }

    @Implementation
    protected boolean hasEndedNative() {
        return live.ended;
    }

    @Implementation
    protected void stopNative(String disconnectReason) {
        if (monitor != null) {
            monitor.cancel();
        }
        EnginePlatform.endStream(live, StreamEndedReason.ENDED, disconnectReason);
    }

    @Implementation
    protected void enableAudioNative() {
        enable(tracks(false), true);
    }

    @Implementation
    protected void disableAudioNative() {
        enable(tracks(false), false);
    }

    @Implementation
    protected void enableVideoNative() {
        enable(tracks(true), true);
    }

    @Implementation
    protected void disableVideoNative() {
        enable(tracks(true), false);
    }

    @Implementation
    protected void setDataQualityChangedCallbackNative(final ExpressPublisher.DataQualityChangedCallback callback) {
        if (publisher != null) {
            publisher.setDataQualityChangedCallback((p, status, reason) -> callback.onEvent(realPublisher, status, reason));
            return;
        }
        if (player == null) {
            player = ShadowMediaStream.createRemote((String) live.source).createRenderer();
            synchronized (EnginePlatform.class) {
                live.onEnded.add((reason, detail) -> player.stop());
            }
            if (!live.ended) {
                player.start();
            }
        }
        player.setDataQualityChangedCallback((renderer, status, reason) -> callback.onEvent(realPublisher, status, reason));
    }

    @Implementation
    protected Disposable limitBandwidthNative(long bandwidth) {
        return publisher != null ? publisher.limitBandwidth(bandwidth) : ShadowDisposable.create(() -> { });
    }
}
