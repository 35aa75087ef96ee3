package com.brameren.express;

import com.brameren.environment.JavaObject;

/**
 * Interface used to pass {@link  PublishRemoteOptions}  while creating {@link PCastExpress} helper instance
 */
public final class PublishRemoteOptionsBuilder extends JavaObject {

    /**
     * Sets A list of capabilities for the stream (e.g. `["dvr", "audio", "video"]`)
     *
     * @param capabilities list of capabilities for the stream
     */
    public final PublishRemoteOptionsBuilder withCapabilities(String[] capabilities) {
        // This builder logs nothing and validates no argument; after the closed check every value,
        // null included, goes straight to native code.
        throwIfClosed();
        return withCapabilitiesNative(capabilities);
    }

    /**
     * Sets URI for remote stream
     *
     * @param streamUri URI for remote stream
     */
    public final PublishRemoteOptionsBuilder withStreamUri(String streamUri) {
        throwIfClosed();
        return withStreamUriNative(streamUri);
    }

    /**
     * Sets connect options
     *
     * @param connectOptions connect options
     */
    public final PublishRemoteOptionsBuilder withConnectOptions(String[] connectOptions) {
        throwIfClosed();
        return withConnectOptionsNative(connectOptions);
    }

    /**
     * Sets tags for stream
     *
     * @param tags tags for stream
     */
    public final PublishRemoteOptionsBuilder withTags(String[] tags) {
        throwIfClosed();
        return withTagsNative(tags);
    }

    /**
     * Sets time to delay video publish of remote stream
     *
     * @param prerollSkipDuration time to delay video publish of remote stream
     */
    public final PublishRemoteOptionsBuilder withPrerollSkipDuration(long prerollSkipDuration) {
        throwIfClosed();
        // The long is passed unchanged; negative values are not rejected here.
        return withPrerollSkipDurationNative(prerollSkipDuration);
    }

    /**
     * Sets require video MediaStreamTrack frame rate value be no more, and can be less
     *
     * @param maximumFrameRate video MediaStreamTrack frame rate value be no more, and can be less
     */
    public final PublishRemoteOptionsBuilder withMaximumFrameRateConstraint(double maximumFrameRate) {
        // Maximum and exact frame rate are separate settings and both may be set; the builder does
        // not reconcile them. Negative and NaN values are not rejected here.
        throwIfClosed();
        return withMaximumFrameRateConstraintNative(maximumFrameRate);
    }

    /**
     * Sets require video MediaStreamTrack frame rate value be exactly
     *
     * @param exactFrameRate video MediaStreamTrack frame rate value be exactly
     */
    public final PublishRemoteOptionsBuilder withExactFrameRateConstraint(double exactFrameRate) {
        throwIfClosed();
        return withExactFrameRateConstraintNative(exactFrameRate);
    }

    /**
     * Sets a token provided when publishing a stream using stream tokens
     *
     * @param streamToken token that permit the application to publish the configured
     *                    Phenix stream covered by the stream token
     */
    public final PublishRemoteOptionsBuilder withStreamToken(String streamToken) {
        throwIfClosed();
        return withStreamTokenNative(streamToken);
    }

    /**
     * Constructs optional structure PublishRemoteOptions
     *
     * @return optional structure containing publish options
     */
    public final PublishRemoteOptions buildPublishRemoteOptions() {
        throwIfClosed();
        // Only the closed check guards the build; missing settings are left to native code to
        // handle.
        return buildPublishRemoteOptionsNative();
    }

    /**
     * For internal use only
     *
     * @hide
     */
    private PublishRemoteOptionsBuilder(long nativeHandle) {
        // Private; created by native code such as
        // PCastExpressFactory.createPublishRemoteOptionsBuilder().
        super(nativeHandle);
    }

    /* Native reference calls */
    private native PublishRemoteOptionsBuilder withCapabilitiesNative(String[] capabilities);
    private native PublishRemoteOptionsBuilder withStreamUriNative(String streamUri);
    private native PublishRemoteOptionsBuilder withConnectOptionsNative(String[] connectOptions);
    private native PublishRemoteOptionsBuilder withTagsNative(String[] tags);
    private native PublishRemoteOptionsBuilder withPrerollSkipDurationNative(long prerollSkipDuration);
    private native PublishRemoteOptionsBuilder withMaximumFrameRateConstraintNative(double maximumFrameRate);
    private native PublishRemoteOptionsBuilder withExactFrameRateConstraintNative(double exactFrameRate);
    private native PublishRemoteOptionsBuilder withStreamTokenNative(String streamToken);
    private native PublishRemoteOptions buildPublishRemoteOptionsNative();
}
