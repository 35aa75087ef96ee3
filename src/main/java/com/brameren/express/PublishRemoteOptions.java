/*
 * Opaque wrapper around a native remote-publish options object; it stores only the native handle
 * given to JavaObject and has no accessors of its own.
 */
package com.brameren.express;

import com.brameren.environment.JavaObject;

/**
 * Options for {@link PCastExpress#publishRemote(PublishRemoteOptions, PCastExpress.PublishCallback)}, built by {@link PublishRemoteOptionsBuilder}.
 */
public final class PublishRemoteOptions extends JavaObject {

    /**
     * Constructed only from native code. Obtain one from {@link PublishRemoteOptionsBuilder#buildPublishRemoteOptions()}.
     *
     * @param nativeHandle Native handle to options object
     */
    private PublishRemoteOptions(long nativeHandle) {
        super(nativeHandle);
    }
}
