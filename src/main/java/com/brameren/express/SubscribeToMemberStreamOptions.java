/*
 * Opaque wrapper around a native options object for subscribing to a room member's stream; it
 * holds only the handle passed to JavaObject, and its builder sets all of its values.
 */
package com.brameren.express;

import com.brameren.environment.JavaObject;

/**
 * Options for {@link RoomExpress#subscribeToMemberStream(com.brameren.room.Stream, SubscribeToMemberStreamOptions, PCastExpress.SubscribeCallback)}, built by {@link SubscribeToMemberStreamOptionsBuilder}.
 */
public final class SubscribeToMemberStreamOptions extends JavaObject {

    /**
     * Constructed only from native code. Obtain one from {@link SubscribeToMemberStreamOptionsBuilder#buildSubscribeToMemberStreamOptions()}.
     *
     * @param nativeHandle Native handle to options object
     */
    private SubscribeToMemberStreamOptions(long nativeHandle) {
        super(nativeHandle);
    }
}
