/*
 * Opaque wrapper around a native room-options object. @Keep keeps the private constructor through
 * code shrinking, because the only caller is native code.
 */
package com.brameren.room;

import androidx.annotation.Keep;

import com.brameren.environment.JavaObject;

/**
 * Options for creating a room, built by {@linkplain RoomOptionsBuilder}.
 */
public final class RoomOptions extends JavaObject {

    /**
     * Private constructor. Object of this type should NOT be created from user module.
     * Use {@link RoomOptionsBuilder#buildRoomOptions()} to acquire object instances.
     *
     * @param nativeHandle Native handle to options object
     */
    @Keep
    private RoomOptions(final long nativeHandle) {
        // Gives the native handle to JavaObject; the class has nothing else to hold.
        super(nativeHandle);
    }
}
