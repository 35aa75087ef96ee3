package com.brameren.express;

import androidx.annotation.NonNull;

import com.brameren.environment.JavaObject;

/**
 * Builder for RoomExpressOptions. Each call goes straight to native state behind this object's
 * handle.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class RoomExpressOptionsBuilder extends JavaObject {

    /**
     * Add PCast Express options to the {@link RoomExpressOptions}
     * @param options PCast Express options to use with Room Express
     * @return Options builder instance to allow for chaining methods
     */
    public RoomExpressOptionsBuilder withPCastExpressOptions(@NonNull PCastExpressOptions options) {
        // Returns the builder from the native call to allow chaining.
        throwIfClosed();
        return withPCastExpressOptionsNative(options);
    }

    /**
     * Build {@link RoomExpressOptions}
     * @return {@link RoomExpressOptions} built from builder instance
     */
    public RoomExpressOptions buildRoomExpressOptions() {
        throwIfClosed();
        return buildRoomExpressOptionsNative();
    }

    // Native methods
    private RoomExpressOptionsBuilder(long nativeHandle) {
        // Private: builders are obtained from RoomExpressFactory, never constructed directly.
        super(nativeHandle);
    }

    private native RoomExpressOptionsBuilder withPCastExpressOptionsNative(@NonNull PCastExpressOptions pCastExpressOptions);

    private native RoomExpressOptions buildRoomExpressOptionsNative();
}
