/*
 * Opaque wrapper around a native join-channel options object; it carries only the native handle
 * given to JavaObject, has no accessors, and can be created only through the builder.
 */
package com.brameren.express;

import com.brameren.environment.JavaObject;

/**
 * Options for {@link ChannelExpress#joinChannel(JoinChannelOptions, ChannelExpress.JoinChannelCallback, PCastExpress.SubscribeCallback)}, built by {@link JoinChannelOptionsBuilder}.
 */
public final class JoinChannelOptions extends JavaObject {

    /**
     * Constructed only from native code. Obtain one from {@link JoinChannelOptionsBuilder#buildJoinChannelOptions()}.
     *
     * @param nativeHandle Native handle to options object
     */
    private JoinChannelOptions(long nativeHandle) {
        super(nativeHandle);
    }
}
