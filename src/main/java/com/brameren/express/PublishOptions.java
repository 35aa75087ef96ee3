/*
 * Opaque wrapper around a native publish-options object; it holds only the handle passed to
 * JavaObject and is obtained only from the builder.
 */
package com.brameren.express;

import com.brameren.environment.JavaObject;

/**
 * Options for {@link PCastExpress#publish(PublishOptions, PCastExpress.PublishCallback)}, built by {@link PublishOptionsBuilder}.
 */
public final class PublishOptions extends JavaObject {

    /**
     * Constructed only from native code. Obtain one from {@link PublishOptionsBuilder#buildPublishOptions()}.
     *
     * @param nativeHandle Native handle to options object
     */
    private PublishOptions(long nativeHandle) {
        super(nativeHandle);
    }
}
