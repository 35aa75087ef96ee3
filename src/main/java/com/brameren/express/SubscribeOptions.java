/*
 * Opaque wrapper around a native subscribe-options object; it stores only the handle passed to
 * JavaObject and has no accessors of its own.
 */
package com.brameren.express;

import com.brameren.environment.JavaObject;

/**
 * Options for {@link PCastExpress#subscribe(SubscribeOptions, PCastExpress.SubscribeCallback)}, built by {@link SubscribeOptionsBuilder}.
 */
public final class SubscribeOptions extends JavaObject {

    /**
     * Constructed only from native code. Obtain one from {@link SubscribeOptionsBuilder#buildSubscribeOptions()}.
     *
     * @param nativeHandle Native handle to options object
     */
    private SubscribeOptions(long nativeHandle) {
        super(nativeHandle);
    }
}
