package com.brameren.room;

/**
 * State of the audio or video track of a member stream.
 */
public enum TrackState {
    /** Track is enabled. */
    ENABLED,

    /** Track is disabled. */
    DISABLED,

    /** Track has ended. */
    ENDED
}
