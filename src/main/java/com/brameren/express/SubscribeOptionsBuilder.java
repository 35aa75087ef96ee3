package com.brameren.express;

import androidx.annotation.NonNull;

import com.brameren.environment.JavaObject;
import com.brameren.environment.Logger;
import com.brameren.pcast.RendererOptions;
import com.brameren.pcast.VideoRenderSurface;

/**
 * Builder for SubscribeOptions. Each setter first checks that the object is open, then hands its
 * argument to native code and returns the builder from that call.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class SubscribeOptionsBuilder extends JavaObject {

    // Tag for the error log written before an argument exception in withMonitor.
    private static final String TAG = SubscribeOptionsBuilder.class.getSimpleName();

    /**
     * You can specify a set of Capabilities to AV subscribe with.
     *
     * @param capabilities list of subscription capabilities
     * @return Options builder instance to allow for chaining methods
     */
    public SubscribeOptionsBuilder withCapabilities(@NonNull String[] capabilities) {
        // The array goes to native code unchecked. An empty or null array is not rejected here.
        throwIfClosed();
        return withCapabilitiesNative(capabilities);
    }

    /**
     * Specify the stream id to subscribe to.
     *
     * @param streamId stream id to be used
     * @return Options builder instance to allow for chaining methods
     */
    public SubscribeOptionsBuilder withStreamId(@NonNull String streamId) {
        throwIfClosed();
        // The stream id is not validated on the Java side.
        return withStreamIdNative(streamId);
    }

    /**
     * You can specify a {@link RendererOptions} to AV configure subscribe
     *
     * @param rendererOptions renderer options
     * @return Options builder instance to allow for chaining methods
     */
    public SubscribeOptionsBuilder withRendererOptions(@NonNull RendererOptions rendererOptions) {
        throwIfClosed();
        return withRendererOptionsNative(rendererOptions);
    }

    /**
     * You can provide a reference to {@link VideoRenderSurface}
     * @param videoRenderSurface renderer surface
     * @return Options builder instance to allow for chaining methods
     */
    public SubscribeOptionsBuilder withRenderer(@NonNull VideoRenderSurface videoRenderSurface) {
        // Sets a render surface. The no-argument overload below selects subscribing without a
        // renderer instead.
        throwIfClosed();
        return withRendererNative(videoRenderSurface);
    }

    /**
     * Allows client to subscribe to AV using no renderer.
     * @return Options builder instance to allow for chaining methods
     */
    public SubscribeOptionsBuilder withRenderer() {
        // Same method name as the surface variant, but it asks for no renderer at all.
        throwIfClosed();
        return withRendererNative();
    }

    /**
     * Allows client to monitor subscribe to AV.
     * You need to pass a {@link MonitorOptions.SetupFailedCallback} and a
     * {@link MonitorOptions.StreamEndedCallback}; neither may be null.
     *
     * @param setupFailedCallback setup failed callback
     * @param streamEndedCallback stream ended callback
     * @param options monitor options
     * @return Options builder instance to allow for chaining methods
     */
    public SubscribeOptionsBuilder withMonitor(@NonNull MonitorOptions.SetupFailedCallback setupFailedCallback,
                                               @NonNull MonitorOptions.StreamEndedCallback streamEndedCallback,
                                               @NonNull MonitorOptions options) {
        throwIfClosed();
        // Only the two callbacks are rejected when null. options is passed to native code without
        // a check. The failure is a thrown exception, not a status.
        if (setupFailedCallback == null) {
            Logger.error(TAG, "SubscribeOptionsBuilder.withMonitor() called with null setupFailedCallback");
            throw new IllegalArgumentException("SubscribeOptionsBuilder.withMonitor() called with null setupFailedCallback");
        }
        if (streamEndedCallback == null) {
            Logger.error(TAG, "SubscribeOptionsBuilder.withMonitor() called with null streamEndedCallback");
            throw new IllegalArgumentException("SubscribeOptionsBuilder.withMonitor() called with null streamEndedCallback");
        }
        // Reached only once both callbacks are known to be non-null.
        return withMonitorNative(setupFailedCallback, streamEndedCallback, options);
    }

    /**
     * Connect options to use when subscribing.
     *
     * @param connectOptions connect options.
     * @return Options builder instance to allow for chaining methods
     */
    public SubscribeOptionsBuilder withConnectOptions(@NonNull String[] connectOptions) {
        throwIfClosed();
        return withConnectOptionsNative(connectOptions);
    }

    /**
     * You can specify tags which will be attached to the resulting subscriber.
     *
     * @param tags an array of string tags.
     * @return Options builder instance to allow for chaining methods
     */
    public SubscribeOptionsBuilder withTags(@NonNull String[] tags) {
        throwIfClosed();
        return withTagsNative(tags);
    }

    /**
     * You can use a stream token to create a subscriber.
     *
     * @param streamToken stream token.
     * @return Options builder instance to allow for chaining methods
     */
    public SubscribeOptionsBuilder withStreamToken(@NonNull String streamToken) {
        throwIfClosed();
        // The token is passed as given. No emptiness check is made here.
        return withStreamTokenNative(streamToken);
    }

    /**
     * Build {@link SubscribeOptions}
     * @return {@link SubscribeOptions} built from builder instance
     */
    public SubscribeOptions buildSubscribeOptions() {
        throwIfClosed();
        // Builds from whatever setters were called. No required field is enforced on the Java
        // side.
        return buildSubscribeOptionsNative();
    }

    // Native methods
    private SubscribeOptionsBuilder(long nativeHandle) {
        // Private: instances come from native code with an existing handle.
        super(nativeHandle);
    }

    private native SubscribeOptionsBuilder withCapabilitiesNative(@NonNull String[] capabilities);

    private native SubscribeOptionsBuilder withStreamIdNative(@NonNull String streamId);

    private native SubscribeOptionsBuilder withRendererOptionsNative(@NonNull RendererOptions rendererOptions);

    private native SubscribeOptionsBuilder withRendererNative(@NonNull VideoRenderSurface videoRenderSurface);

    // Distinct overload with no surface, matching the public withRenderer().
    private native SubscribeOptionsBuilder withRendererNative();

    private native SubscribeOptionsBuilder withMonitorNative(@NonNull MonitorOptions.SetupFailedCallback setupFailedCallback,
                                                             @NonNull MonitorOptions.StreamEndedCallback streamEndedCallback,
                                                             @NonNull MonitorOptions options);

    private native SubscribeOptionsBuilder withConnectOptionsNative(@NonNull String[] connectOptions);

    private native SubscribeOptionsBuilder withTagsNative(@NonNull String[] tags);

    private native SubscribeOptionsBuilder withStreamTokenNative(@NonNull String streamToken);

    private native SubscribeOptions buildSubscribeOptionsNative();
}
