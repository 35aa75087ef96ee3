package com.brameren.express;

import com.brameren.environment.JavaObject;
import com.brameren.environment.Logger;
import com.brameren.pcast.RendererOptions;
import com.brameren.pcast.UserMediaOptions;
import com.brameren.pcast.UserMediaStream;
import com.brameren.pcast.VideoRenderSurface;

/**
 * Main fabric interface used to pass {@link  PublishOptions}  while creating {@link PCastExpress} helper instance
 */
public final class PublishOptionsBuilder extends JavaObject {

    /**
     * Log tag, used only by the callback checks in withMonitor.
     */
    private static final String TAG = PublishOptionsBuilder.class.getSimpleName();

    /**
     * Sets A list of capabilities for the stream (e.g. `["dvr","audio","video"]`)
     *
     * @param capabilities list of capabilities for the stream
     */
    public final PublishOptionsBuilder withCapabilities(String[] capabilities) {
        // The array is handed to native code as given; null and empty arrays are not rejected
        // here.
        throwIfClosed();
        return withCapabilitiesNative(capabilities);
    }

    /**
     * Sets MediaStreamConstraints pass in to getUserMedia call
     *
     * @param userMediaOptions MediaStreamConstraints pass in to getUserMedia call
     */
    public final PublishOptionsBuilder withMediaConstraints(UserMediaOptions userMediaOptions) {
        throwIfClosed();
        return withMediaConstraintsNative(userMediaOptions);
    }

    /**
     * Sets UserMediaStream to publish
     *
     * @param userMediaStream stream to be published
     */
    public final PublishOptionsBuilder withUserMedia(UserMediaStream userMediaStream) {
        throwIfClosed();
        return withUserMediaNative(userMediaStream);
    }

    /**
     * Sets options to create renderer to display publishing stream
     *
     * @param options options of renderer
     */
    public final PublishOptionsBuilder withPreviewRendererOptions(RendererOptions options) {
        throwIfClosed();
        return withPreviewRendererOptionsNative(options);
    }

    /**
     * Sets render surface to be used to display publishing stream
     *
     * @param renderer render surface for the preview
     */
    public final PublishOptionsBuilder withPreviewRenderer(VideoRenderSurface renderer) {
        // withPreviewRenderer(null) resolves to this overload, the only one-argument form, so null
        // reaches native code as the surface instead of selecting the default renderer.
        throwIfClosed();
        return withPreviewRendererNative(renderer);
    }

    /**
     * Sets default renderer to display publishing stream
     */
    public final PublishOptionsBuilder withPreviewRenderer() {
        // The no-argument form is how the default renderer is requested.
        throwIfClosed();
        return withPreviewRendererNative();
    }

    /**
     * Sets the callbacks and options used to monitor the published stream
     *
     * @param onSetupFailedCallback callback to be called if monitor setup fails
     * @param onStreamEndedCallback callback to be called when the stream is ended
     * @param options               options for setup of the monitor
     */
    public final PublishOptionsBuilder withMonitor(MonitorOptions.SetupFailedCallback onSetupFailedCallback,
            MonitorOptions.StreamEndedCallback onStreamEndedCallback, MonitorOptions options) {
        throwIfClosed();
        // Both callbacks are required but options is not checked. If both callbacks are null, the
        // setup-failed message is the one reported, since it is tested first.
        if (onSetupFailedCallback == null) {
            Logger.error(TAG, "PublishOptionsBuilder.withMonitor() called with null setupFailedCallback");
            throw new IllegalArgumentException("PublishOptionsBuilder.withMonitor() called with null setupFailedCallback");
        }
        if (onStreamEndedCallback == null) {
            Logger.error(TAG, "PublishOptionsBuilder.withMonitor() called with null streamEndedCallback");
            throw new IllegalArgumentException("PublishOptionsBuilder.withMonitor() called with null streamEndedCallback");
        }
        return withMonitorNative(onSetupFailedCallback, onStreamEndedCallback, options);
    }

    /**
     * Sets connect (`PCast.connect`) options
     *
     * @param options connect (`PCast.connect`) options
     */
    public final PublishOptionsBuilder withConnectOptions(String[] options) {
        // Strings are passed unchanged; null and empty arrays are not rejected here.
        throwIfClosed();
        return withConnectOptionsNative(options);
    }

    /**
     * Sets tags for the stream (e.g. `['Foo','Bar','Baz']`)
     *
     * @param tags tags for stream
     */
    public final PublishOptionsBuilder withTags(String[] tags) {
        throwIfClosed();
        return withTagsNative(tags);
    }

    /**
     * Sets a token provided when publishing a stream using stream tokens
     *
     * @param streamToken token that permits the application to publish the configured Phenix stream covered by the stream token
     */
    public final PublishOptionsBuilder withStreamToken(String streamToken) {
        throwIfClosed();
        return withStreamTokenNative(streamToken);
    }

    /**
     * Constructs optional structure PublishOptions
     *
     * @return optional structure containing publish options
     */
    public final PublishOptions buildPublishOptions() {
        throwIfClosed();
        return buildPublishOptionsNative();
    }

    /**
     * For internal use only
     *
     * @hide
     */
    private PublishOptionsBuilder(long nativeHandle) {
        // Private; created by native code such as
        // PCastExpressFactory.createPublishOptionsBuilder().
        super(nativeHandle);
    }

    /* Native reference calls */
    private native PublishOptionsBuilder withCapabilitiesNative(String[] capabilities);
    private native PublishOptionsBuilder withMediaConstraintsNative(UserMediaOptions userMediaOptions);
    private native PublishOptionsBuilder withUserMediaNative(UserMediaStream userMediaStream);
    private native PublishOptionsBuilder withPreviewRendererOptionsNative(RendererOptions options);
    /**
     * These two share a name, so their JNI symbols use the long form that encodes argument types.
     */
    private native PublishOptionsBuilder withPreviewRendererNative(VideoRenderSurface renderer);
    private native PublishOptionsBuilder withPreviewRendererNative();
    private native PublishOptionsBuilder withMonitorNative(MonitorOptions.SetupFailedCallback onSetupFailedCallback, MonitorOptions.StreamEndedCallback onStreamEndedCallback, MonitorOptions options);
    private native PublishOptionsBuilder withConnectOptionsNative(String[] options);
    private native PublishOptionsBuilder withTagsNative(String[] tags);
    private native PublishOptionsBuilder withStreamTokenNative(String streamToken);
    private native PublishOptions buildPublishOptionsNative();
}
