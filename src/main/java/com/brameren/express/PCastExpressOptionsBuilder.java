package com.brameren.express;

import com.brameren.environment.JavaObject;
import com.brameren.environment.Logger;
import com.brameren.pcast.PCastInitializeOptions;

/**
 * Main fabric interface used to pass {@link  PCastExpressOptions} while creating {@link PCastExpress} helper instance
 */
public final class PCastExpressOptionsBuilder extends JavaObject {

    /**
     * Log tag, used only by the null-callback check below.
     */
    private static final String TAG = PCastExpressOptionsBuilder.class.getSimpleName();

    /**
     * Sets the URI for communicating with Phenix backend.
     *
     * @param backendUri URI for communicating with backend
     */
    public final PCastExpressOptionsBuilder withBackendUri(String backendUri) {
        // Every setter checks the closed state and then returns whatever builder native code gives
        // back, so chained calls run on that returned value.
        throwIfClosed();
        return withBackendUriNative(backendUri);
    }

    /**
     * Sets the URI for communicating with PCast server.
     *
     * @param pCastUri URI for communicating with PCast server
     */
    public final PCastExpressOptionsBuilder withPCastUri(String pCastUri) {
        throwIfClosed();
        return withPCastUriNative(pCastUri);
    }

    /**
     * Sets the authentication data used to acquire the token
     *
     * @param authenticationData data used to acquire token
     */
    public final PCastExpressOptionsBuilder withAuthenticationData(String authenticationData) {
        throwIfClosed();
        return withAuthenticationDataNative(authenticationData);
    }

    /**
     * Sets the explicitly configured authentication token.
     * This can be used as alternative to providing PCastExpressOptions.authenticationData
     *
     * @param authenticationToken explicitly configured authentication token
     */
    public final PCastExpressOptionsBuilder withAuthenticationToken(String authenticationToken) {
        // This builder does not reject setting both a token and authentication data.
        throwIfClosed();
        return withAuthenticationTokenNative(authenticationToken);
    }

    /**
     * Sets the authentication route override
     *
     * @param authenticationRouteOverride authentication route override
     */
    public final PCastExpressOptionsBuilder withAuthenticationRouteOverride(String authenticationRouteOverride) {
        throwIfClosed();
        return withAuthenticationRouteOverrideNative(authenticationRouteOverride);
    }

    /**
     * Sets the stream route override
     *
     * @param streamRouteOverride stream route override
     */
    public final PCastExpressOptionsBuilder withStreamRouteOverride(String streamRouteOverride) {
        throwIfClosed();
        return withStreamRouteOverrideNative(streamRouteOverride);
    }

    /**
     * Sets the options for initialization of PCast
     *
     * @param pCastInitOptions object with options delegated to initialization of PCast
     */
    public final PCastExpressOptionsBuilder withPCastInitializationOptions(PCastInitializeOptions pCastInitOptions) {
        throwIfClosed();
        return withPCastInitializationOptionsNative(pCastInitOptions);
    }

    /**
     * Sets the custom callback to be executed on unrecoverable error
     *
     * @param errorCallback custom callback to be executed on unrecoverable error
     */
    public final PCastExpressOptionsBuilder withUnrecoverableErrorCallback(PCastExpressOptions.UnrecoverableErrorCallback errorCallback) {
        throwIfClosed();
        // The error callback is the only argument checked for null here; the string and options
        // setters pass null through to native code.
        if (errorCallback == null) {
            // Built once so the log line and the exception text are identical.
            String message = "PCastExpressOptionsBuilder.withUnrecoverableErrorCallback() called with null callback";
            Logger.error(TAG, message);
            throw new IllegalArgumentException(message);
        }
        return withUnrecoverableErrorCallbackNative(errorCallback);
    }

    /**
     * Constructs optional structure PCastExpressOptions
     *
     * @return optional structure containing details used by PCastExpress
     */
    public final PCastExpressOptions buildPCastExpressOptions() {
        throwIfClosed();
        return buildPCastExpressOptionsNative();
    }

    /**
     * For internal use only
     *
     * @hide
     */
    private PCastExpressOptionsBuilder(long nativeHandle) {
        // Private; instances come from native code such as
        // PCastExpressFactory.createPCastExpressOptionsBuilder().
        super(nativeHandle);
    }

    /* Native reference calls */
    private native PCastExpressOptionsBuilder withBackendUriNative(String backendUri);
    private native PCastExpressOptionsBuilder withPCastUriNative(String pCastUri);
    private native PCastExpressOptionsBuilder withAuthenticationDataNative(String authenticationData);
    private native PCastExpressOptionsBuilder withAuthenticationTokenNative(String authenticationToken);
    private native PCastExpressOptionsBuilder withAuthenticationRouteOverrideNative(String authenticationRouteOverride);
    private native PCastExpressOptionsBuilder withStreamRouteOverrideNative(String streamRouteOverride);
    private native PCastExpressOptionsBuilder withPCastInitializationOptionsNative(PCastInitializeOptions pCastInitOptions);
    private native PCastExpressOptionsBuilder withUnrecoverableErrorCallbackNative(PCastExpressOptions.UnrecoverableErrorCallback errorCallback);
    /**
     * Only buildPCastExpressOptions() calls this, and only after the closed check.
     */
    private native PCastExpressOptions buildPCastExpressOptionsNative();
}
