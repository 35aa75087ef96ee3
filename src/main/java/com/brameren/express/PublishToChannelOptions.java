/*
 * Opaque wrapper around a native publish-to-channel options object; it holds only the handle
 * passed to JavaObject, and the builder sets all of its values.
 */
package com.brameren.express;

import com.brameren.environment.JavaObject;

/**
 * Options for {@link ChannelExpress#publishToChannel(PublishToChannelOptions, PCastExpress.PublishCallback)}, built by {@link PublishToChannelOptionsBuilder}.
 */
public final class PublishToChannelOptions extends JavaObject {

    /**
     * Constructed only from native code. Obtain one from {@link PublishToChannelOptionsBuilder#buildPublishToChannelOptions()}.
     *
     * @param nativeHandle Native handle to options object
     */
    private PublishToChannelOptions(long nativeHandle) {
        super(nativeHandle);
    }
}
