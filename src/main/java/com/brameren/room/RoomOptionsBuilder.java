package com.brameren.room;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brameren.environment.JavaObject;

/**
 * Allows building a {@linkplain RoomOptions} object containing options for creating a room
 */
public final class RoomOptionsBuilder extends JavaObject {

    /**
     * Sets room name.
     *
     * @param roomName  A human readable name of a room
     * @return RoomOptionsBuilder object
     */
    public final RoomOptionsBuilder withName(@NonNull final String roomName) {
        // Every public method checks for closure first, so a closed builder fails in Java before
        // any native call is made.
        throwIfClosed();
        return this.withNameNative(roomName);
    }

    /**
     * Sets room alias.
     *
     * @param alias Alias to a room
     * @return RoomOptionsBuilder object
     */
    public final RoomOptionsBuilder withAlias(@NonNull final String alias) {
        throwIfClosed();
        return this.withAliasNative(alias);
    }

    /**
     * Sets room description.
     *
     * @param description A human readable description of a room
     * @return RoomOptionsBuilder object
     */
    public final RoomOptionsBuilder withDescription(@NonNull final String description) {
        throwIfClosed();
        return this.withDescriptionNative(description);
    }

    /**
     * Sets room type.
     *
     * @param type Type of a room
     * @return RoomOptionsBuilder object
     */
    public final RoomOptionsBuilder withType(@NonNull final RoomType type) {
        // The type is passed to native code without a null check here, despite @NonNull.
        throwIfClosed();
        return this.withTypeNative(type);
    }

    /**
     * Sets room options.
     *
     * @param options Array of options
     * @return RoomOptionsBuilder object
     */
    public final RoomOptionsBuilder withOptions(@Nullable final String[] options) {
        // Options are @Nullable and passed on unchecked, so a null array reaches native code as
        // null.
        throwIfClosed();
        return this.withOptionsNative(options);
    }

    /**
     * Builds {@linkplain RoomOptions} object
     *
     * @return A {@linkplain RoomOptions} object
     */
    public final RoomOptions buildRoomOptions() {
        throwIfClosed();
        return this.buildRoomOptionsNative();
    }

    @Keep
    private RoomOptionsBuilder(final long nativeHandle) {
        super(nativeHandle);
    }

    /**
     * The setters return a builder from native code, which lets calls be chained up to
     * buildRoomOptions.
     */
    @NonNull
    private native RoomOptionsBuilder withNameNative(@NonNull String roomName);
    @NonNull
    private native RoomOptionsBuilder withAliasNative(@NonNull String alias);
    @NonNull
    private native RoomOptionsBuilder withDescriptionNative(@NonNull String description);
    @NonNull
    private native RoomOptionsBuilder withTypeNative(@NonNull RoomType type);
    @NonNull
    private native RoomOptionsBuilder withOptionsNative(@Nullable String[] options);
    @NonNull
    private native RoomOptions buildRoomOptionsNative();
}
