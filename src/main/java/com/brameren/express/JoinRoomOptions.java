/*
 * Opaque wrapper around a native join-room options object; it holds only the handle passed to
 * JavaObject and exposes no settings of its own.
 */
package com.brameren.express;

import com.brameren.environment.JavaObject;

/**
 * Options for {@link RoomExpress#joinRoom(JoinRoomOptions, RoomExpress.JoinRoomCallback)}, built by {@link JoinRoomOptionsBuilder}.
 */
public final class JoinRoomOptions extends JavaObject {

    /**
     * Constructed only from native code. Obtain one from {@link JoinRoomOptionsBuilder#buildJoinRoomOptions()}.
     *
     * @param nativeHandle Native handle to options object
     */
    private JoinRoomOptions(long nativeHandle) {
        super(nativeHandle);
    }
}
