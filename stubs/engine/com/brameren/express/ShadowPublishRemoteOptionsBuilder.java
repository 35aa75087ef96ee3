/*
 * Engine stand-in for PublishRemoteOptionsBuilder: keeps each value set; the options built carry them.
 */
package com.brameren.express;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PublishRemoteOptionsBuilder.class)
public class ShadowPublishRemoteOptionsBuilder extends ExpressBuilder<PublishRemoteOptionsBuilder> {
    @Implementation
    protected PublishRemoteOptionsBuilder withCapabilitiesNative(String[] capabilities) {
        return with("capabilities", capabilities);
    }

    @Implementation
    protected PublishRemoteOptionsBuilder withStreamUriNative(String streamUri) {
        return with("streamUri", streamUri);
    }

    @Implementation
    protected PublishRemoteOptionsBuilder withConnectOptionsNative(String[] connectOptions) {
        return with("connectOptions", connectOptions);
    }

    @Implementation
    protected PublishRemoteOptionsBuilder withTagsNative(String[] tags) {
        return with("tags", tags);
    }

    @Implementation
    protected PublishRemoteOptionsBuilder withPrerollSkipDurationNative(long prerollSkipDuration) {
        return with("prerollSkipDuration", prerollSkipDuration);
    }

    @Implementation
    protected PublishRemoteOptionsBuilder withMaximumFrameRateConstraintNative(double maximumFrameRate) {
        return with("maximumFrameRateConstraint", maximumFrameRate);
    }

    @Implementation
    protected PublishRemoteOptionsBuilder withExactFrameRateConstraintNative(double exactFrameRate) {
        return with("exactFrameRateConstraint", exactFrameRate);
    }

    @Implementation
    protected PublishRemoteOptionsBuilder withStreamTokenNative(String streamToken) {
        return with("streamToken", streamToken);
    }

    @Implementation
    protected PublishRemoteOptions buildPublishRemoteOptionsNative() {
        return build(PublishRemoteOptions.class);
    }
}
