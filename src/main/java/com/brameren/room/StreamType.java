package com.brameren.room;

/**
 * Type of a member stream.
 */
public enum StreamType {
    /** Stream from a user's camera and microphone. */
    USER,

    /** Stream of a presentation, such as a shared screen. */
    PRESENTATION,

    /** Audio-only stream. */
    AUDIO,

    /** Stream from a source outside the room, such as a remote publish. */
    EXTERNAL
}
