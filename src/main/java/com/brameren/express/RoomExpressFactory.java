package com.brameren.express;

import androidx.annotation.NonNull;

/**
 * Room Express factory contains static native methods to create express object and its config classes.
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public final class RoomExpressFactory {

    static {
        // Loads the native library when this class is first initialized. Every static native
        // method below depends on it being bound. If the library cannot be found, class
        // initialization fails, and no factory method can be used.
        System.loadLibrary("PhenixSdk");
    }

    /**
     * Create and initialize a {@link RoomExpress} instance with added {@link RoomExpressOptions}.
     *
     * @param options Express options object
     * @return Fully initialized RoomExpress instance.
     */
    public static native RoomExpress createRoomExpress(@NonNull RoomExpressOptions options);

    /**
     * Create and initialize a {@link RoomExpress} instance using an existing {@link PCastExpress}
     *
     * @param options Express options object
     * @param pCastExpress existing created PCastExpress
     * @return a new {@link RoomExpress}
     */
    public static native RoomExpress createRoomExpress(@NonNull RoomExpressOptions options,
                                                       @NonNull PCastExpress pCastExpress);

    /**
     * Create an unbuilt {@link RoomExpressOptionsBuilder}
     *
     * @return Unbuilt options builder instance.
     */
    public static native RoomExpressOptionsBuilder createRoomExpressOptionsBuilder();

    /**
     * Create an unbuilt {@link JoinRoomOptionsBuilder}
     *
     * @return Unbuilt join room options builder instance.
     */
    public static native JoinRoomOptionsBuilder createJoinRoomOptionsBuilder();

    /**
     * Create an unbuilt {@link PublishToRoomOptionsBuilder}
     *
     * @return Unbuilt publish to room options builder instance.
     */
    public static native PublishToRoomOptionsBuilder createPublishToRoomOptionsBuilder();

    /**
     * Create an unbuilt {@link SubscribeToMemberStreamOptionsBuilder}
     *
     * @return Unbuilt subscribe to member stream options builder instance
     */
    public static native SubscribeToMemberStreamOptionsBuilder createSubscribeToMemberStreamOptionsBuilder();

    // Private constructor to prevent instantiation
    private RoomExpressFactory() { }
}
