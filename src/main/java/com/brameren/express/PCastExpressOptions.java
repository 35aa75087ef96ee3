/*
 * Wraps a native PCast Express options object and declares the callback that reports unrecoverable
 * errors as a RequestStatus plus a description. The class has no accessors, and instances come
 * only from the builder, which is also where the callback is set.
 */
package com.brameren.express;

import com.brameren.common.RequestStatus;
import com.brameren.environment.JavaObject;

/**
 * Options for creating a {@link PCastExpress}, built by {@link PCastExpressOptionsBuilder}.
 */
public final class PCastExpressOptions extends JavaObject {

    /**
     * Callback for {@link PCastExpressOptionsBuilder#withUnrecoverableErrorCallback(UnrecoverableErrorCallback)}
     */
    public interface UnrecoverableErrorCallback {
        /**
         * Invoked when an error occurs that the SDK cannot recover from
         *
         * @param status      Status describing the error
         * @param description Human readable description of the error
         */
        void onEvent(RequestStatus status, String description);
    }

    /**
     * Constructed only from native code. Obtain one from
     * {@link PCastExpressOptionsBuilder#buildPCastExpressOptions()}.
     *
     * @param nativeHandle Native handle to options object
     */
    private PCastExpressOptions(long nativeHandle) {
        super(nativeHandle);
    }
}
