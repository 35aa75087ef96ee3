package com.brameren.room;

/**
 * Role of a member in a room.
 */
public enum MemberRole {
    /** Member takes part in the room as an equal. */
    PARTICIPANT,

    /** Member manages the room and its members. */
    MODERATOR,

    /** Member presents to the audience. */
    PRESENTER,

    /** Member only watches and listens. */
    AUDIENCE
}
