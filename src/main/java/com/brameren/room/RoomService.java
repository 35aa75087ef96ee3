package com.brameren.room;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brameren.common.Observable;
import com.brameren.common.RequestStatus;
import com.brameren.environment.JavaObject;
import com.brameren.environment.Logger;

/**
 * Entry point class for room operations.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public final class RoomService extends JavaObject {

    // Used as the log tag whenever a request method rejects null arguments.
    private final static String TAG = RoomService.class.getSimpleName();

    // @Keep preserves this private constructor because native code creates the service from a
    // handle.
    @Keep
    private RoomService(final long nativeHandle) {
        super(nativeHandle);
    }

    /**
     * Get room information result callback interface.
     */
    public interface GetRoomInfoCallback {
        /**
         * Callback invoked after retrieving room information.
         *
         * @param roomService  RoomService which produced the get room info result
         * @param requestStatus Status OK or error
         * @param room Previewed room object
         */
        void onEvent(@NonNull RoomService roomService, @NonNull RequestStatus requestStatus, @Nullable Room room);
    }

    /**
     * Create room result callback interface.
     */
    public interface CreateRoomCallback {
        /**
         * Callback function invoked after making create room request.
         *
         * @param roomService  RoomService which produced the create room result
         * @param requestStatus Status OK or error
         * @param room Created room object
         */
        void onEvent(@NonNull RoomService roomService, @NonNull RequestStatus requestStatus, @Nullable Room room);
    }

    /**
     * Join room result callback interface.
     */
    public interface JoinRoomCallback {
        /**
         * Callback invoked after asynchronous request for joining a room was executed.
         *
         * @param roomService  RoomService which produced the join room result
         * @param requestStatus Status OK or error
         * @param room Room object
         */
        void onEvent(@NonNull RoomService roomService, @NonNull RequestStatus requestStatus, @Nullable Room room);
    }

    /**
     * Leave room result callback interface.
     */
    public interface LeaveRoomCallback {
        /**
         * Callback function invoked after leave room request.
         *
         * @param roomService  RoomService which produced the leave room result
         * @param requestStatus Status OK or error
         */
        void onEvent(@NonNull RoomService roomService, @NonNull RequestStatus requestStatus);
    }

    /**
     * Destroy room result callback interface.
     */
    public interface DestroyRoomCallback {
        /**
         * Callback function invoked after asynchronous destroy room request.
         *
         * @param roomService  RoomService which produced the destroy room result
         * @param requestStatus Status OK or error
         */
        void onEvent(@NonNull RoomService roomService, @NonNull RequestStatus requestStatus);
    }

    /**
     * Get the logged in member.
     *
     * @return Member of room
     */
    @Nullable
    public final Member getSelf() {
        // Closure is checked first. The result is @Nullable, so callers must handle the case where
        // no member is returned.
        throwIfClosed();
        return this.getSelfNative();
    }

    /**
     * Get current active room.
     *
     * @return Active room
     */
    @NonNull
    public final Observable<Room> getObservableActiveRoom() {
        throwIfClosed();
        return this.getObservableActiveRoomNative();
    }

    /**
     * Gets information about a room.
     *
     * @param roomId             Room identifier or its alias
     * @param passcode           Passcode to a room
     * @param getRoomInfoCallback callback with results of request
     */
    public final void getRoomInfo(@NonNull final String roomId, @NonNull final String passcode, @NonNull final GetRoomInfoCallback getRoomInfoCallback) {
        throwIfClosed();
        // @NonNull is not enforced at runtime. A null callback has nowhere to report failure, so
        // it is logged and thrown. The room identifier and passcode are not checked here.
        if (getRoomInfoCallback == null) {
            Logger.error(TAG, "RoomService.getRoomInfo() called with null callback");
            throw new IllegalArgumentException("RoomService.getRoomInfo() called with null callback");
        }
        this.getRoomInfoNative(roomId, passcode, getRoomInfoCallback);
    }


    /**
     * Creates a room.
     *
     * @param roomOptions        used for room creation
     * @param createRoomCallback callback with results of request
     */
    public final void createRoom(@NonNull final RoomOptions roomOptions, @NonNull final CreateRoomCallback createRoomCallback) {
        throwIfClosed();
        // The callback is checked before the options because the null-options failure below is
        // reported through the callback.
        if (createRoomCallback == null) {
            Logger.error(TAG, "RoomService.createRoom() called with null callback");
            throw new IllegalArgumentException("RoomService.createRoom() called with null callback");
        }
        // Null options do not throw. They are logged and reported as BAD_REQUEST with a null room,
        // synchronously on the calling thread, before this method returns.
        if (roomOptions == null) {
            Logger.error(TAG, "RoomService.createRoom() called with null options");
            createRoomCallback.onEvent(this, RequestStatus.BAD_REQUEST, null);
            return;
        }
        this.createRoomNative(roomOptions, createRoomCallback);
    }

    /**
     * Join to a room.
     *
     * @param roomId           Room identifier or its alias
     * @param passcode         Passcode to a room
     * @param joinRoomCallback callback with results of request
     */
    public final void joinRoom(@NonNull final String roomId, @NonNull final String passcode, @NonNull final JoinRoomCallback joinRoomCallback) {
        throwIfClosed();
        // Only the callback is checked here. A null roomId or passcode is passed to native code as
        // given.
        if (joinRoomCallback == null) {
            Logger.error(TAG, "RoomService.joinRoom() called with null callback");
            throw new IllegalArgumentException("RoomService.joinRoom() called with null callback");
        }
        this.joinRoomNative(roomId, passcode, joinRoomCallback);
    }

    /**
     * Request to leave the active room.
     *
     * @param leaveRoomCallback callback with results of request
     */
    public final void leaveRoom(@NonNull final LeaveRoomCallback leaveRoomCallback) {
        throwIfClosed();
        // A null callback is logged and thrown here, before the leave request reaches native code.
        if (leaveRoomCallback == null) {
            Logger.error(TAG, "RoomService.leaveRoom() called with null callback");
            throw new IllegalArgumentException("RoomService.leaveRoom() called with null callback");
        }
        this.leaveRoomNative(leaveRoomCallback);
    }

    /**
     * Destroy the room.
     * @param destroyRoomCallback callback with results of request
     */
    public final void destroyRoom(@NonNull final DestroyRoomCallback destroyRoomCallback) {
        throwIfClosed();
        // A null callback is logged and thrown here, before the destroy request reaches native
        // code.
        if (destroyRoomCallback == null) {
            Logger.error(TAG, "RoomService.destroyRoom() called with null callback");
            throw new IllegalArgumentException("RoomService.destroyRoom() called with null callback");
        }
        this.destroyRoomNative(destroyRoomCallback);
    }

    /**
     * Creates a stream of the session.
     *
     * @param streamUri  Uri of the stream
     * @param streamType Type of the stream
     * @param audioState State of audio
     * @param videoState State of video
     * @return Stream object
     */
    @NonNull
    public final Stream createStream(@NonNull final String streamUri, @NonNull final StreamType streamType, @NonNull final TrackState audioState, @NonNull final TrackState videoState) {
        // Unlike the room requests, this returns its result directly with no callback, and none of
        // its arguments are checked for null here.
        throwIfClosed();
        return this.createStreamNative(streamUri, streamType, audioState, videoState);
    }

    @Nullable
    private native Member getSelfNative();
    @NonNull
    private native Observable<Room> getObservableActiveRoomNative();
    private native void getRoomInfoNative(@NonNull String roomId, @NonNull String passcode, @NonNull GetRoomInfoCallback callback);
    private native void createRoomNative(@NonNull RoomOptions roomOptions, @NonNull CreateRoomCallback callback);
    private native void joinRoomNative(@NonNull String roomId, @NonNull String passcode, @NonNull JoinRoomCallback callback);
    private native void leaveRoomNative(@NonNull LeaveRoomCallback callback);
    private native void destroyRoomNative(@NonNull DestroyRoomCallback callback);
    @NonNull
    private native Stream createStreamNative(@NonNull String uri, StreamType streamType, @NonNull TrackState audioState, @NonNull TrackState videoState);
}
