/*
 * Opaque wrapper around a native room-express options object; it holds only the handle passed to
 * JavaObject and is obtained only from the builder.
 */
package com.brameren.express;

import com.brameren.environment.JavaObject;

/**
 * Options for creating a {@link RoomExpress}, built by {@link RoomExpressOptionsBuilder}.
 */
public final class RoomExpressOptions extends JavaObject {

    /**
     * Constructed only from native code. Obtain one from {@link RoomExpressOptionsBuilder#buildRoomExpressOptions()}.
     *
     * @param nativeHandle Native handle to options object
     */
    private RoomExpressOptions(long nativeHandle) {
        super(nativeHandle);
    }
}
