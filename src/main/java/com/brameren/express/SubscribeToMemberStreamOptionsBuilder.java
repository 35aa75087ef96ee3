/*
 * Collects settings for subscribing to a room member's stream. Each with-method calls
 * throwIfClosed() and then a native method that returns a builder, so calls can be chained. The
 * chain ends with buildSubscribeToMemberStreamOptions(), whose result is what
 * RoomExpress.subscribeToMemberStream() expects. Apart from withMonitor, which rejects null
 * callbacks, every argument goes to native code without a Java-side check. No Java code here
 * constructs the builder, because its only constructor is private.
 */
package com.brameren.express;

import androidx.annotation.NonNull;

import com.brameren.environment.JavaObject;
import com.brameren.environment.Logger;
import com.brameren.pcast.RendererOptions;
import com.brameren.pcast.VideoRenderSurface;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class SubscribeToMemberStreamOptionsBuilder extends JavaObject {

    // Used only by withMonitor, the one method here that logs errors.
    private static final String TAG = SubscribeToMemberStreamOptionsBuilder.class.getSimpleName();

    // The capabilities array is passed unchanged to native code. Chain on the returned builder,
    // since it comes from the native call.
    public SubscribeToMemberStreamOptionsBuilder withCapabilities(@NonNull String[] capabilities) {
        throwIfClosed();
        return withCapabilitiesNative(capabilities);
    }

    public SubscribeToMemberStreamOptionsBuilder withRendererOptions(@NonNull RendererOptions rendererOptions) {
        throwIfClosed();
        return withRendererOptionsNative(rendererOptions);
    }

    // Binds a VideoRenderSurface. The no-argument overload below instead subscribes with no
    // renderer.
    public SubscribeToMemberStreamOptionsBuilder withRenderer(@NonNull VideoRenderSurface videoRenderSurface) {
        throwIfClosed();
        return withRendererNative(videoRenderSurface);
    }

    public SubscribeToMemberStreamOptionsBuilder withRenderer() {
        throwIfClosed();
        return withRendererNative();
    }

    // Both callbacks are required and are checked in order, setup-failed first. If both are null,
    // only the setup-failed error is logged and thrown. options itself is not checked in Java.
    public SubscribeToMemberStreamOptionsBuilder withMonitor(@NonNull MonitorOptions.SetupFailedCallback setupFailedCallback,
                                                             @NonNull MonitorOptions.StreamEndedCallback streamEndedCallback,
                                                             @NonNull MonitorOptions options) {
        throwIfClosed();
        if (setupFailedCallback == null) {
            Logger.error(TAG, "SubscribeToMemberStreamOptionsBuilder.withMonitor() called with null setupFailedCallback");
            throw new IllegalArgumentException("SubscribeToMemberStreamOptionsBuilder.withMonitor() called with null setupFailedCallback");
        }
        if (streamEndedCallback == null) {
            Logger.error(TAG, "SubscribeToMemberStreamOptionsBuilder.withMonitor() called with null streamEndedCallback");
            throw new IllegalArgumentException("SubscribeToMemberStreamOptionsBuilder.withMonitor() called with null streamEndedCallback");
        }
        return withMonitorNative(setupFailedCallback, streamEndedCallback, options);
    }

    // Like withCapabilities, this method and the two after it forward their single argument
    // unchanged to the matching native method.
    public SubscribeToMemberStreamOptionsBuilder withConnectOptions(@NonNull String[] connectOptions) {
        throwIfClosed();
        return withConnectOptionsNative(connectOptions);
    }

    public SubscribeToMemberStreamOptionsBuilder withTags(@NonNull String[] tags) {
        throwIfClosed();
        return withTagsNative(tags);
    }

    public SubscribeToMemberStreamOptionsBuilder withStreamToken(@NonNull String streamToken) {
        throwIfClosed();
        return withStreamTokenNative(streamToken);
    }

    // Ends the chain. Passing null instead of the built options to
    // RoomExpress.subscribeToMemberStream() gets a BAD_REQUEST callback there.
    public SubscribeToMemberStreamOptions buildSubscribeToMemberStreamOptions() {
        throwIfClosed();
        return buildSubscribeToMemberStreamOptionsNative();
    }

    // Native methods
    private SubscribeToMemberStreamOptionsBuilder(long nativeHandle) {
        // The native handle is handed up to JavaObject, which owns it from this point.
        super(nativeHandle);
    }

    private native SubscribeToMemberStreamOptionsBuilder withCapabilitiesNative(@NonNull String[] capabilities);

    private native SubscribeToMemberStreamOptionsBuilder withRendererOptionsNative(@NonNull RendererOptions rendererOptions);

    private native SubscribeToMemberStreamOptionsBuilder withRendererNative(@NonNull VideoRenderSurface videoRenderSurface);

    // The no-surface native overload, reached only through withRenderer() with no arguments.
    private native SubscribeToMemberStreamOptionsBuilder withRendererNative();

    private native SubscribeToMemberStreamOptionsBuilder withMonitorNative(@NonNull MonitorOptions.SetupFailedCallback setupFailedCallback, @NonNull MonitorOptions.StreamEndedCallback streamEndedCallback, @NonNull MonitorOptions options);

    private native SubscribeToMemberStreamOptionsBuilder withConnectOptionsNative(@NonNull String[] connectOptions);

    private native SubscribeToMemberStreamOptionsBuilder withTagsNative(@NonNull String[] tags);

    private native SubscribeToMemberStreamOptionsBuilder withStreamTokenNative(@NonNull String streamToken);

    private native SubscribeToMemberStreamOptions buildSubscribeToMemberStreamOptionsNative();
}
