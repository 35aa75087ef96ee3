/*
 * Wraps a native monitor-options object and declares the two callbacks a monitor reports through.
 * One gets a RequestStatus when setup fails; the other gets a reason, a description and an
 * OptionalAction that can retry the publish or subscribe once the stream has ended. The class has
 * no accessors, so the callbacks reach it through the builder, and instances are created only from
 * native code through the private constructor.
 */
package com.brameren.express;

import com.brameren.common.OptionalAction;
import com.brameren.common.RequestStatus;
import com.brameren.environment.JavaObject;
import com.brameren.pcast.StreamEndedReason;

/**
 * Options for monitoring a published or subscribed stream, built by {@link MonitorOptionsBuilder}.
 */
public final class MonitorOptions extends JavaObject {

    /**
     * Callback invoked when the monitor could not be set up
     */
    public interface SetupFailedCallback {
        /**
         * Invoked when monitor setup fails
         *
         * @param status Status describing the failure
         */
        void onEvent(RequestStatus status);
    }

    /**
     * Callback invoked when the monitored stream has ended
     */
    public interface StreamEndedCallback {
        /**
         * Invoked when the monitored stream ends
         *
         * @param reason      Reason the stream ended
         * @param description Human readable description of the reason
         * @param retry       Action that retries the publish or subscribe, if a retry is possible
         */
        void onEvent(StreamEndedReason reason, String description, OptionalAction retry);
    }

    /**
     * Constructed only from native code. Obtain one from
     * {@link MonitorOptionsBuilder#buildMonitorOptions()}.
     *
     * @param nativeHandle Native handle to options object
     */
    private MonitorOptions(long nativeHandle) {
        super(nativeHandle);
    }
}
