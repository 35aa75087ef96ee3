package com.brameren.room;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.brameren.common.Observable;
import com.brameren.environment.JavaObject;

/**
 * Represents member stream.
 */
@SuppressWarnings("unused")
public final class Stream extends JavaObject {

    /**
     * Private constructor. Object of this type should NOT be created from user module.
     * Use {@link Member#getObservableStreams()} to acquire object instances.
     *
     * @param nativeHandle Native handle to stream object
     */
    @Keep
    private Stream(final long nativeHandle) {
        // @Keep preserves this private constructor because native code creates streams from a
        // handle.
        super(nativeHandle);
    }

    /**
     * Stream URI.
     *
     * @return Uri of the stream
     */
    @NonNull
    public final String getStreamUri() {
        // Closure is checked first. The URI and type are plain values, while the audio and video
        // states are Observables that can be subscribed to.
        throwIfClosed();
        return this.getStreamUriNative();
    }

    /**
     * Stream type.
     *
     * @return {@link StreamType}
     */
    @NonNull
    public final StreamType getStreamType() {
        throwIfClosed();
        return this.getStreamTypeNative();
    }

    /**
     * Audio state.
     *
     * @return State of audio
     */
    @NonNull
    public final Observable<TrackState> getObservableAudioState() {
        // Returns an Observable, so a change in the audio state can be followed without polling
        // the stream.
        throwIfClosed();
        return this.getObservableAudioStateNative();
    }

    /**
     * Video state.
     *
     * @return State of video
     */
    @NonNull
    public final Observable<TrackState> getObservableVideoState() {
        throwIfClosed();
        return this.getObservableVideoStateNative();
    }

    @NonNull
    private native String getStreamUriNative();
    @NonNull
    private native StreamType getStreamTypeNative();
    @NonNull
    private native Observable<TrackState> getObservableAudioStateNative();
    @NonNull
    private native Observable<TrackState> getObservableVideoStateNative();
}
