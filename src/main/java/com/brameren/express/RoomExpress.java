/*
 * Gives Java access to room operations: joining, creating, subscribing to a member's stream,
 * publishing, and reaching the underlying PCastExpress. Each operation is a public Java method
 * that guards a private native method tied to the handle given to the private constructor. Every
 * public method calls throwIfClosed() before looking at its arguments. A null callback is logged
 * and thrown as IllegalArgumentException. A null options or stream object is logged and reported
 * through the callback as RequestStatus.BAD_REQUEST, and the native call is skipped. Results come
 * back through the callback interfaces declared at the end, not as return values;
 * getPCastExpress() is the one exception.
 */
package com.brameren.express;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brameren.common.RequestStatus;
import com.brameren.environment.JavaObject;
import com.brameren.environment.Logger;
import com.brameren.room.ImmutableRoom;
import com.brameren.room.Member;
import com.brameren.room.RoomOptions;
import com.brameren.room.RoomService;
import com.brameren.room.Stream;

/**
 * Room Express is a class providing access to specific methods and fields to create or join and manage the room.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class RoomExpress extends JavaObject {

    // Log tag shared by every error message in this class; it is the simple class name.
    private final static String TAG = RoomExpress.class.getSimpleName();

    // Joins without a members listener, so null goes into the native third argument, which the
    // native signature marks @Nullable. Only the callback is checked here; options goes to native
    // code as given.
    public void joinRoom(@NonNull JoinRoomOptions options, @NonNull JoinRoomCallback callback) {
        // Runs ahead of every argument check, the same as in each public method here.
        throwIfClosed();
        if (callback == null) {
            Logger.error(TAG, "RoomExpress.joinRoom() called with null callback");
            throw new IllegalArgumentException("RoomExpress.joinRoom() called with null callback");
        }
        joinRoomNative(options, callback, null);
    }

    // Same join, but member changes are delivered to membersChangedCallback. Unlike the
    // two-argument form, a null listener is rejected with IllegalArgumentException rather than
    // passed on as null.
    public void joinRoom(@NonNull JoinRoomOptions options, @NonNull JoinRoomCallback callback, @NonNull MembersChangedCallback membersChangedCallback) {
        throwIfClosed();
        if (callback == null) {
            Logger.error(TAG, "RoomExpress.joinRoom() called with null callback");
            throw new IllegalArgumentException("RoomExpress.joinRoom() called with null callback");
        }
        if (membersChangedCallback == null) {
            Logger.error(TAG, "RoomExpress.joinRoom() called with null membersChangedCallback");
            throw new IllegalArgumentException("RoomExpress.joinRoom() called with null membersChangedCallback");
        }
        joinRoomNative(options, callback, membersChangedCallback);
    }

    public void createRoom(@NonNull RoomOptions options, @NonNull CreateRoomCallback callback) {
        throwIfClosed();
        // A null callback has to throw, because there is no callback to report the failure to.
        if (callback == null) {
            Logger.error(TAG, "RoomExpress.createRoom() called with null callback");
            throw new IllegalArgumentException("RoomExpress.createRoom() called with null callback");
        }
        // A null options value is answered on the callback with BAD_REQUEST and a null room, and
        // createRoomNative is never reached.
        if (options == null) {
            Logger.error(TAG, "RoomExpress.createRoom() called with null options");
            callback.onEvent(RequestStatus.BAD_REQUEST, null);
            return;
        }
        createRoomNative(options, callback);
    }

    public void subscribeToMemberStream(@NonNull Stream memberStream, @NonNull final SubscribeToMemberStreamOptions options, @NonNull final PCastExpress.SubscribeCallback callback) {
        throwIfClosed();
        // The checks run in this order: callback, then options, then memberStream. If options and
        // memberStream are both null, the callback gets a single BAD_REQUEST, logged as the
        // options error, with null in both result slots.
        if (callback == null) {
            Logger.error(TAG, "RoomExpress.subscribeToMemberStream() called with null callback");
            throw new IllegalArgumentException("RoomExpress.subscribeToMemberStream() called with null callback");
        }
        if (options == null) {
            Logger.error(TAG, "RoomExpress.subscribeToMemberStream() called with null options");
            callback.onEvent(RequestStatus.BAD_REQUEST, null, null);
            return;
        }
        if (memberStream == null) {
            Logger.error(TAG, "RoomExpress.subscribeToMemberStream() called with null memberStream");
            callback.onEvent(RequestStatus.BAD_REQUEST, null, null);
            return;
        }
        subscribeToMemberStreamNative(memberStream, options, callback);
    }

    // The overload is chosen at compile time by the callback's type. This one reports failure with
    // two arguments and forwards to the PublishCallback native overload.
    public void publishToRoom(@NonNull PublishToRoomOptions options, @NonNull PCastExpress.PublishCallback callback) {
        throwIfClosed();
        if (callback == null) {
            Logger.error(TAG, "RoomExpress.publishToRoom() called with null callback");
            throw new IllegalArgumentException("RoomExpress.publishToRoom() called with null callback");
        }
        if (options == null) {
            Logger.error(TAG, "RoomExpress.publishToRoom() called with null options");
            callback.onEvent(RequestStatus.BAD_REQUEST, null);
            return;
        }
        publishToRoomNative(options, callback);
    }

    // Preview variant with identical checks. Here BAD_REQUEST is delivered with three arguments, a
    // status plus two nulls, and the PublishWithPreviewCallback native overload is the one called.
    public void publishToRoom(@NonNull PublishToRoomOptions options, @NonNull PCastExpress.PublishWithPreviewCallback callback) {
        throwIfClosed();
        if (callback == null) {
            Logger.error(TAG, "RoomExpress.publishToRoom() called with null callback");
            throw new IllegalArgumentException("RoomExpress.publishToRoom() called with null callback");
        }
        if (options == null) {
            Logger.error(TAG, "RoomExpress.publishToRoom() called with null options");
            callback.onEvent(RequestStatus.BAD_REQUEST, null, null);
            return;
        }
        publishToRoomNative(options, callback);
    }

    // Returns the PCastExpress straight from native code. It takes no callback, so unlike the
    // other methods it has no BAD_REQUEST path.
    public PCastExpress getPCastExpress() {
        throwIfClosed();
        return getPCastExpressNative();
    }

    // Native methods

    private RoomExpress(long nativeHandle) {
        // Private, so no Java code in this document creates a RoomExpress directly. The handle is
        // passed up to JavaObject.
        super(nativeHandle);
    }

    // membersChangedCallback is null only when the two-argument joinRoom was used.
    private native void joinRoomNative(@NonNull JoinRoomOptions options, @NonNull JoinRoomCallback callback, @Nullable MembersChangedCallback membersChangedCallback);

    private native void createRoomNative(@NonNull RoomOptions options, @NonNull CreateRoomCallback callback);

    private native void subscribeToMemberStreamNative(@NonNull Stream memberStream, @NonNull SubscribeToMemberStreamOptions options, @NonNull PCastExpress.SubscribeCallback callback);

    private native void publishToRoomNative(@NonNull PublishToRoomOptions options, @NonNull PCastExpress.PublishCallback callback);

    private native void publishToRoomNative(@NonNull PublishToRoomOptions options, @NonNull PCastExpress.PublishWithPreviewCallback callback);

    private native PCastExpress getPCastExpressNative();

    // Callback definitions

    public interface JoinRoomCallback {
        void onEvent(@NonNull RequestStatus status, @Nullable RoomService roomService);
    }

    public interface MembersChangedCallback {
        void onEvent(@NonNull Member[] members);
    }

    public interface CreateRoomCallback {
        /**
         * createRoom's null-options path calls this with BAD_REQUEST and a null room.
         */
        void onEvent(@NonNull RequestStatus status, @Nullable ImmutableRoom room);
    }
}
