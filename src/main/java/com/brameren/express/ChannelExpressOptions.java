/*
 * Opaque Java wrapper around a native channel-express options object; it holds only the native
 * handle passed to JavaObject and has no accessors, so the builder decides all of its settings.
 */
package com.brameren.express;

import com.brameren.environment.JavaObject;

/**
 * Options for creating a {@link ChannelExpress}, built by {@link ChannelExpressOptionsBuilder}.
 */
public final class ChannelExpressOptions extends JavaObject {

    /**
     * Constructed only from native code. Obtain one from {@link ChannelExpressOptionsBuilder#buildChannelExpressOptions()}.
     *
     * @param nativeHandle Native handle to options object
     */
    private ChannelExpressOptions(long nativeHandle) {
        super(nativeHandle);
    }
}
