package com.brameren.room;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brameren.common.RequestStatus;
import com.brameren.environment.Logger;

/**
 * Represents a loaded room object. Using this object user is able to
 * modify some of its properties.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public final class Room extends ImmutableRoom {

    private final static String TAG = Room.class.getSimpleName();

    /**
     * Private constructor. Object of this type should NOT be created from user module.
     * Use {@link RoomService#createRoom(RoomOptions, RoomService.CreateRoomCallback)} or
     * {@link RoomService#joinRoom(String, String, RoomService.JoinRoomCallback)} or
     * {@link RoomService#getRoomInfo(String, String, RoomService.GetRoomInfoCallback)} to acquire object
     * instances.
     *
     * @param nativeHandle Native handle to room object
     */
    @Keep
    private Room(final long nativeHandle) {
        // Uses the protected ImmutableRoom constructor. Room adds only commitChanges and reload on
        // top of the read-only getters.
        super(nativeHandle);
    }

    /**
     * Room Callback interface.
     * Called when commitChanges is executed on a room
     */
    public interface CommitCallback {
        /**
         * Dispatch commit result event.
         *
         * @param status  Request status
         * @param message Description of a reason of request failure
         */
        void onEvent(@NonNull final RequestStatus status, @Nullable final String message);
    }

    /**
     * Request to commit changes made to properties of a room.
     *
     * @param commitCallback callback with results of request
     */
    public final void commitChanges(@NonNull final Room.CommitCallback commitCallback) {
        throwIfClosed();
        // A null callback cannot receive its own failure status, so it is logged and thrown
        // instead of being reported through the callback.
        if (commitCallback == null) {
            Logger.error(TAG, "Room.commitChanges() called with null callback");
            throw new IllegalArgumentException("Room.commitChanges() called with null callback");
        }
        this.commitChangesNative(commitCallback);
    }

    /**
     * Reloads room state.
     */
    public final void reload() {
        // Closure is checked first. Reload takes no callback, so this call reports no result to
        // the caller.
        throwIfClosed();
        this.reloadNative();
    }

    private native void commitChangesNative(@NonNull Room.CommitCallback commitCallback);
    private native void reloadNative();
}
