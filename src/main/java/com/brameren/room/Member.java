package com.brameren.room;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brameren.common.Observable;
import com.brameren.common.RequestStatus;
import com.brameren.environment.JavaObject;
import com.brameren.environment.Logger;

import java.util.Date;

/**
 * Represents member in a room
 */
@SuppressWarnings("unused")
public final class Member extends JavaObject {

    /**
     * Used as the log tag when commitChanges rejects a null callback.
     */
    private final static String TAG = Member.class.getSimpleName();

    /**
     * Private constructor. Object of this type should NOT be created from user module.
     * Use {@link ImmutableRoom#getObservableMembers()} to acquire object instances.
     *
     * @param nativeHandle Native handle to member object
     */
    @Keep
    private Member(final long nativeHandle) {
        // @Keep preserves this private constructor because native code creates members from a
        // handle.
        super(nativeHandle);
    }

    /**
     * Member Callback interface.
     * Called when commitChanges is executed on a member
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
     * Get session identifier.
     *
     * @return Session identifier
     */
    @NonNull
    public final String getSessionId() {
        // The session ID is a plain value read on each call. The other member properties are
        // Observables that can be subscribed to.
        throwIfClosed();
        return this.getSessionIdNative();
    }

    /**
     * Get member state.
     *
     * @return Member state
     */
    @NonNull
    public final Observable<MemberState> getObservableState() {
        throwIfClosed();
        return this.getObservableStateNative();
    }

    /**
     * Get member screen name.
     *
     * @return Screen name
     */
    @NonNull
    public final Observable<String> getObservableScreenName() {
        throwIfClosed();
        return this.getObservableScreenNameNative();
    }

    /**
     * Get member role.
     *
     * @return Member role
     */
    @NonNull
    public final Observable<MemberRole> getObservableRole() {
        throwIfClosed();
        return this.getObservableRoleNative();
    }

    /**
     * Get member streams.
     *
     * @return Array of {@link Stream}
     */
    @NonNull
    public final Observable<Stream[]> getObservableStreams() {
        throwIfClosed();
        return this.getObservableStreamsNative();
    }

    /**
     * Get last update from session.
     *
     * @return Date object with last update
     */
    @NonNull
    public final Observable<Date> getObservableLastUpdate() {
        throwIfClosed();
        return this.getObservableLastUpdateNative();
    }

    /**
     * Commits changed properties of the member.
     *
     * @param commitCallback A callback to take any action when commit happens or fails
     */
    public final void commitChanges(@NonNull final Member.CommitCallback commitCallback) {
        // Closure is checked before the callback, so a closed member fails here even when the
        // callback is null.
        throwIfClosed();
        // @NonNull is not enforced at runtime. A null callback has nowhere to report failure, so
        // it is logged and thrown, and nothing reaches native code.
        if (commitCallback == null) {
            Logger.error(TAG, "Member.commitChanges() called with null callback");
            throw new IllegalArgumentException("Member.commitChanges() called with null callback");
        }
        this.commitChangesNative(commitCallback);
    }

    /**
     * Reloads member state.
     */
    public final void reload() {
        // Reload takes no callback, so this call reports no result to the caller.
        throwIfClosed();
        this.reloadNative();
    }

    @NonNull
    private native String getSessionIdNative();
    @NonNull
    private native Observable<MemberState> getObservableStateNative();
    @NonNull
    private native Observable<String> getObservableScreenNameNative();
    @NonNull
    private native Observable<MemberRole> getObservableRoleNative();
    @NonNull
    private native Observable<Stream[]> getObservableStreamsNative();
    @NonNull
    private native Observable<Date> getObservableLastUpdateNative();
    private native void commitChangesNative(@NonNull Member.CommitCallback commitCallback);
    private native void reloadNative();
}
