package com.brameren.room;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.brameren.common.Observable;
import com.brameren.environment.JavaObject;

/**
 * Contains room ID and state updates on basis of the room.
 */
@SuppressWarnings("unused")
public class ImmutableRoom extends JavaObject {

    /**
     * Get room identifier.
     *
     * @return Room identifier
     */
    @NonNull
    public final String getRoomId() {
        // Every getter checks for closure first, so a closed room fails in Java before any native
        // call is made.
        throwIfClosed();
        return this.getRoomIdNative();
    }

    /**
     * Get room alias
     *
     * @return Alias to a room
     */
    @NonNull
    public final Observable<String> getObservableAlias() {
        // Only the room ID is a plain value. The other properties come back as Observables, so
        // callers can subscribe to changes instead of reading once.
        throwIfClosed();
        return this.getObservableAliasNative();
    }

    /**
     * Get room name
     *
     * @return Human readable name of a room
     */
    @NonNull
    public final Observable<String> getObservableName() {
        throwIfClosed();
        return this.getObservableNameNative();
    }

    /**
     * Get room description
     *
     * @return Human readable description of a room
     */
    @NonNull
    public final Observable<String> getObservableDescription() {
        throwIfClosed();
        return this.getObservableDescriptionNative();
    }

    /**
     * Get room type
     *
     * @return Room type
     */
    @NonNull
    public final Observable<RoomType> getObservableType() {
        throwIfClosed();
        return this.getObservableTypeNative();
    }

    /**
     * Get room members.
     *
     * @return Array of {@link Member}
     */
    @NonNull
    public final Observable<Member[]> getObservableMembers() {
        throwIfClosed();
        return this.getObservableMembersNative();
    }

    /**
     * Get room screen bridge identifier
     *
     * @return Room screen bridge identifier
     */
    @NonNull
    public final Observable<String> getObservableScreenBridgeId() {
        throwIfClosed();
        // The public name says ScreenBridgeId while the native method is named BridgeId. Keep both
        // names when renaming either one.
        return this.getObservableBridgeIdNative();
    }

    /**
     * Get room screen pin
     *
     * @return Room screen pin
     */
    @NonNull
    public final Observable<String> getObservableScreenPin() {
        throwIfClosed();
        return this.getObservablePinNative();
    }

    /**
     * Get room estimated size.
     *
     * @return Room estimated size
     */
    @NonNull
    public final Observable<Long> getObservableEstimatedSize() {
        // The size is a boxed Long because the generic Observable can only carry reference types.
        throwIfClosed();
        return this.getObservableEstimatedSizeNative();
    }

    @Keep
    protected ImmutableRoom(final long nativeHandle) {
        super(nativeHandle);
    }

    @NonNull
    private native String getRoomIdNative();
    @NonNull
    private native Observable<String> getObservableAliasNative();
    @NonNull
    private native Observable<String> getObservableNameNative();
    @NonNull
    private native Observable<String> getObservableDescriptionNative();
    @NonNull
    private native Observable<RoomType> getObservableTypeNative();
    @NonNull
    private native Observable<Member[]> getObservableMembersNative();
    @NonNull
    private native Observable<String> getObservableBridgeIdNative();
    @NonNull
    private native Observable<String> getObservablePinNative();
    @NonNull
    private native Observable<Long> getObservableEstimatedSizeNative();
}
