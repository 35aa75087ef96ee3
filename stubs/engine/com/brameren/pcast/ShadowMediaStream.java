/*
 * Engine stand-in for MediaStream: a stream's tracks, its end, and its renderers. A local stream is what
 * getUserMedia captures; a subscriber's stream has tracks fed from the live stream's media (its
 * EnginePlatform.LiveStream.source: the published MediaStream, or the URI of a remote publish).
 */
package com.brameren.pcast;

import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(MediaStream.class)
public class ShadowMediaStream {
    @RealObject
    private MediaStream realStream;

    final List<MediaStreamTrack> tracks = new ArrayList<>();
    /** For a stream played from a URI (a remote publish): the URI, which renderers play; else null. */
    String uri;
    volatile boolean ended;
    /** Run once when the stream ends (capture stops). */
    final List<Runnable> onEnded = new CopyOnWriteArrayList<>();
    private volatile MediaStream.StreamEndedCallback endedCallback;

    static ShadowMediaStream of(MediaStream stream) {
        return Shadow.extract(stream);
    }

    static MediaStream create(String uri, MediaStreamTrack... tracks) {
        final MediaStream stream = EnginePlatform.create(MediaStream.class);
        of(stream).uri = uri;
        of(stream).tracks.addAll(Arrays.asList(tracks));
        return stream;
    }

    /** A stream whose media is played from the URI: its renderers play it through PlayerRenderDevice. */
    public static MediaStream createRemote(String uri) {
        return create(uri, ShadowMediaStreamTrack.create(MediaType.AUDIO, null),
                ShadowMediaStreamTrack.create(MediaType.VIDEO, null));
    }

    /** A subscriber's stream of the live stream: its tracks carry the publisher's frames until either ends. */
    static MediaStream subscribe(EnginePlatform.LiveStream live) {
        final MediaStream stream;
        if (live.source instanceof MediaStream) {
            final List<MediaStreamTrack> published = of((MediaStream) live.source).tracks;
            final MediaStreamTrack[] tracks = new MediaStreamTrack[published.size()];
            for (int i = 0; i < tracks.length; i++) {
                final ShadowMediaStreamTrack upstream = ShadowMediaStreamTrack.of(published.get(i));
                tracks[i] = ShadowMediaStreamTrack.create(upstream.type, upstream);
            }
            stream = create(null, tracks);
        } else {
            stream = createRemote((String) live.source);
        }
        live.onEnded.add((reason, detail) -> of(stream).end((StreamEndedReason) reason, detail));
        return stream;
    }

    /** Ends the stream once: its tracks let go of their source, and the ended callback gets the reason. */
    void end(final StreamEndedReason reason, final String detail) {
        synchronized (this) {
            if (ended) {
                return;
            }
            ended = true;
        }
        for (MediaStreamTrack track : tracks) {
            final ShadowMediaStreamTrack shadow = ShadowMediaStreamTrack.of(track);
            if (shadow.upstream != null) {
                shadow.upstream.sinks.remove(shadow);
            }
        }
        for (Runnable hook : onEnded) {
            hook.run();
        }
        final MediaStream.StreamEndedCallback callback = endedCallback;
        if (callback != null) {
            EnginePlatform.post(() -> callback.onEvent(realStream, reason, detail));
        }
    }

    /** What the stream carries now (its video counted only when withVideo): video, audio only, or nothing. */
    DataQualityStatus quality(boolean withVideo) {
        boolean video = false;
        boolean audio = false;
        for (MediaStreamTrack track : tracks) {
            final ShadowMediaStreamTrack shadow = ShadowMediaStreamTrack.of(track);
            video |= withVideo && shadow.type == MediaType.VIDEO && shadow.carries();
            audio |= shadow.type == MediaType.AUDIO && shadow.carries();
        }
        return ended ? DataQualityStatus.NO_DATA : video ? DataQualityStatus.ALL
                : audio ? DataQualityStatus.AUDIO_ONLY : DataQualityStatus.NO_DATA;
    }

    private MediaStreamTrack[] tracks(MediaType type) {
        final List<MediaStreamTrack> found = new ArrayList<>();
        for (MediaStreamTrack track : tracks) {
            if (type == null || ShadowMediaStreamTrack.of(track).type == type) {
                found.add(track);
            }
        }
        return found.toArray(new MediaStreamTrack[0]);
    }

    @Implementation
    protected void stopNative() {
        end(StreamEndedReason.ENDED, "");
    }

    @Implementation
    protected void setStreamEndedCallbackNative(MediaStream.StreamEndedCallback callback) {
        endedCallback = callback;
    }

    @Implementation
    protected Renderer createRendererNative() {
        return ShadowRenderer.create(this, new RendererOptions());
    }

    @Implementation
    protected Renderer createRendererNative(RendererOptions options) {
        return ShadowRenderer.create(this, options == null ? new RendererOptions() : options);
    }

    @Implementation
    protected MediaStreamTrack[] getAudioTracksNative() {
        return tracks(MediaType.AUDIO);
    }

    @Implementation
    protected MediaStreamTrack[] getVideoTracksNative() {
        return tracks(MediaType.VIDEO);
    }

    @Implementation
    protected MediaStreamTrack[] getTracksNative() {
        return tracks(null);
    }
}
