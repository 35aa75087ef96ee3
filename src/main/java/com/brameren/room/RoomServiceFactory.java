package com.brameren.room;

import androidx.annotation.NonNull;

import com.brameren.pcast.PCast;

/**
 * Factory class for creating RoomService and options builder objects
 */
public final class RoomServiceFactory {

    static {
        // Loads the native library when the class is first initialized, so the static native
        // factory methods below can be bound before first use.
        System.loadLibrary("PhenixSdk");
    }

    /**
     * Creates room service object
     *
     * @param pCast       PCast instance
     * @return RoomService instance
     */
    @NonNull
    public static native RoomService createRoomService(@NonNull PCast pCast);

    /**
     * Creates {@linkplain RoomOptions} builder.
     *
     * @return Builder for creating a room
     */
    @NonNull
    public static native RoomOptionsBuilder createRoomOptionsBuilder();

    /**
     * Creates {@linkplain ChannelOptions} builder.
     *
     * @return Builder for creating a channel
     */
    @NonNull
    public static native ChannelOptionsBuilder createChannelOptionsBuilder();

    /**
     * Private, with no instances; the class only exposes static factory methods.
     */
    private RoomServiceFactory() {
    }
}
