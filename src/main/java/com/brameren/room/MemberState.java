package com.brameren.room;

/**
 * State of a member in a room.
 */
public enum MemberState {
    /** Member takes active part in the room. */
    ACTIVE,

    /** Member is present but not taking active part. */
    PASSIVE,

    /** Member asks to speak. */
    HAND_RAISED,

    /** Member is present but inactive. */
    INACTIVE,

    /** Member is not connected. */
    OFFLINE
}
