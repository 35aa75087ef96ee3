package com.brameren.room;

/**
 * Type of a room.
 */
public enum RoomType {
    /** Chat between two members. */
    DIRECT_CHAT,

    /** Chat between many members, each of whom may publish. */
    MULTI_PARTY_CHAT,

    /** Chat whose members are managed by moderators. */
    MODERATED_CHAT,

    /** Few presenters streaming to a large audience. */
    TOWN_HALL,

    /** One-to-many broadcast channel. */
    CHANNEL
}
