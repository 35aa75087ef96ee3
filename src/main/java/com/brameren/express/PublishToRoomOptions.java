/*
 * Opaque wrapper around a native publish-to-room options object; it stores only the native handle
 * given to JavaObject and has no accessors of its own.
 */
package com.brameren.express;

import com.brameren.environment.JavaObject;

/**
 * Options for {@link RoomExpress#publishToRoom(PublishToRoomOptions, PCastExpress.PublishCallback)}, built by {@link PublishToRoomOptionsBuilder}.
 */
public final class PublishToRoomOptions extends JavaObject {

    /**
     * Constructed only from native code. Obtain one from {@link PublishToRoomOptionsBuilder#buildPublishToRoomOptions()}.
     *
     * @param nativeHandle Native handle to options object
     */
    private PublishToRoomOptions(long nativeHandle) {
        super(nativeHandle);
    }
}
