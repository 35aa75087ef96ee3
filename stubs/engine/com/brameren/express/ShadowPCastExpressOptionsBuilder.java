/*
 * Engine stand-in for PCastExpressOptionsBuilder: keeps each value set; the options built carry them.
 */
package com.brameren.express;

import com.brameren.pcast.PCastInitializeOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PCastExpressOptionsBuilder.class)
public class ShadowPCastExpressOptionsBuilder extends ExpressBuilder<PCastExpressOptionsBuilder> {
    @Implementation
    protected PCastExpressOptionsBuilder withBackendUriNative(String backendUri) {
        return with("backendUri", backendUri);
    }

    @Implementation
    protected PCastExpressOptionsBuilder withPCastUriNative(String pCastUri) {
        return with("pCastUri", pCastUri);
    }

    @Implementation
    protected PCastExpressOptionsBuilder withAuthenticationDataNative(String authenticationData) {
        return with("authenticationData", authenticationData);
    }

    @Implementation
    protected PCastExpressOptionsBuilder withAuthenticationTokenNative(String authenticationToken) {
        return with("authenticationToken", authenticationToken);
    }

    @Implementation
    protected PCastExpressOptionsBuilder withAuthenticationRouteOverrideNative(String authenticationRouteOverride) {
        return with("authenticationRouteOverride", authenticationRouteOverride);
    }

    @Implementation
    protected PCastExpressOptionsBuilder withStreamRouteOverrideNative(String streamRouteOverride) {
        return with("streamRouteOverride", streamRouteOverride);
    }

    @Implementation
    protected PCastExpressOptionsBuilder withPCastInitializationOptionsNative(PCastInitializeOptions pCastInitOptions) {
        return with("pCastInitializationOptions", pCastInitOptions);
    }

    @Implementation
    protected PCastExpressOptionsBuilder withUnrecoverableErrorCallbackNative(PCastExpressOptions.UnrecoverableErrorCallback errorCallback) {
        return with("unrecoverableErrorCallback", errorCallback);
    }

    @Implementation
    protected PCastExpressOptions buildPCastExpressOptionsNative() {
        return build(PCastExpressOptions.class);
    }
}
