/*
 * Engine stand-in for a member's Stream: its URI and type, and observable audio and video states.
 */
package com.brameren.room;

import com.brameren.common.Observable;
import com.brameren.common.ShadowObservable;
import com.brameren.standin.EnginePlatform;
import com.brameren.standin.RoomDirectory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(Stream.class)
public class ShadowStream {
    private String uri;
    private StreamType type;
    private Observable<TrackState> audioState;
    private Observable<TrackState> videoState;

    public static ShadowStream of(Stream stream) {
        return (ShadowStream) Shadow.extract(stream);
    }

    /** A Stream as the engine hands it out. */
    public static Stream create(String uri, StreamType type, TrackState audioState, TrackState videoState) {
        final Stream stream = EnginePlatform.create(Stream.class);
        final ShadowStream shadow = of(stream);
        shadow.uri = uri;
        shadow.type = type;
        shadow.audioState = ShadowObservable.create(audioState);
        shadow.videoState = ShadowObservable.create(videoState);
        return stream;
    }

    static Stream create(RoomDirectory.StreamRecord record) {
        return create(record.uri, record.type, record.audioState, record.videoState);
    }

    /** The stream as the platform keeps it, with its current track states. */
    RoomDirectory.StreamRecord record() {
        return new RoomDirectory.StreamRecord(uri, type, audioState.getValue(), videoState.getValue());
    }

    /** Takes the track states of the platform's record of this stream. */
    void update(RoomDirectory.StreamRecord record) {
        ShadowObservable.set(audioState, record.audioState);
        ShadowObservable.set(videoState, record.videoState);
    }

    @Implementation
    protected String getStreamUriNative() {
        return uri;
    }

    @Implementation
    protected StreamType getStreamTypeNative() {
        return type;
    }

    @Implementation
    protected Observable<TrackState> getObservableAudioStateNative() {
        return audioState;
    }

    @Implementation
    protected Observable<TrackState> getObservableVideoStateNative() {
        return videoState;
    }
}
