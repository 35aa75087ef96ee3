package com.brameren.pcast;

import com.brameren.common.RequestStatus;
import com.brameren.environment.Logger;

/**
 * @deprecated
 *
 * The PCastAdmin class adds token and stream administration methods to the PCast class.
 **/
@Deprecated
public final class PCastAdmin extends PCast {
    /**
     * Log tag for every warning and error in this class, so each entry carries the class name.
     */
    private final static String TAG = PCastAdmin.class.getSimpleName();

    /**
     * Starts a user session authenticated with an application ID and secret.
     *
     * @param applicationId     Application ID
     * @param secret            Secret
     * @param authenticationCallback   required event handler for authentication events
     * @param onlineCallback    optional event handler for online events
     * @param offlineCallback   optional event handler for offline events
     */
    public final void start(String applicationId, String secret, PCast.AuthenticationCallback authenticationCallback, PCast.OnlineCallback onlineCallback, PCast.OfflineCallback offlineCallback) {
        // The closed check runs first, so a closed instance throws before any argument is
        // examined. A null authenticationCallback throws instead of reporting, because there is no
        // other channel to report BAD_REQUEST through.
        throwIfClosed();
        if(authenticationCallback == null) {
            Logger.error(TAG, "PCastAdmin.start() called with null authenticationCallback");
            throw new java.lang.IllegalArgumentException("PCastAdmin.start() called with null authenticationCallback");
        }

        if(applicationId == null) {
            Logger.warn(TAG, "PCastAdmin.start(): applicationId is null, returning status BAD_REQUEST");
            // A null applicationId is reported through the callback on the calling thread, before
            // this method returns, and the native start is never reached. applicationId is checked
            // before secret, so when both are null only this branch reports.
            authenticationCallback.onEvent(this, RequestStatus.BAD_REQUEST, null);
        } else if (secret == null) {
            Logger.warn(TAG, "PCastAdmin.start(): secret is null, returning status BAD_REQUEST");
            // A null secret is reported the same way: synchronously, with BAD_REQUEST and a null
            // third argument.
            authenticationCallback.onEvent(this, RequestStatus.BAD_REQUEST, null);
        } else {
            // Reached only when authenticationCallback, applicationId and secret are all non-null.
            // onlineCallback and offlineCallback are not checked and may be passed as null.
            startNative(applicationId, secret, authenticationCallback, onlineCallback, offlineCallback);
        }
    }

    /**
     * IssueAuthenticationTokenCallback returns a signed authentication token that can be passed to create authenticated PCast clients.
     */
    public interface IssueAuthenticationTokenCallback {
        /**
         * onEvent is called when an authentication token has been issued, or when an error occurs.
         *
         * @param pcast           The instance of PCast that issued the request
         * @param status          BAD_REQUEST (400) token argument is missing or invalid <br>
         *                        INVALID_STATE (400) PCast is shutting down and is no longer functional <br>
         *                        SUCCESS (200) token successfully issued or call is issued with an unsupported pcast/server combination <br>
         *                        and request is a no op <br>
         * @param token           The issued token (null in case of error)
         **/
        void onEvent(PCast pcast, RequestStatus status, String token);
    }

    /**
     * Asynchronously requests that a authentication token be issued for an audience
     * This token can be used to initialize an audience PCast that makes a single watch request to the PCast backend.
     *
     * @param applicationId     Application ID
     * @param secret            Secret
     * @param callback          A callback that is fired when the token is issued, or an error occurs.
     * @param tags              tags to be used to restrict addressable set of streams available to the client. null implies anonymous client with no restrictions.
     */
    public final void issueAuthenticationToken(String applicationId, String secret, IssueAuthenticationTokenCallback callback, String[] tags) {
        // Same order as start(). First the closed check, then a throw on a null callback, then
        // synchronous BAD_REQUEST reports for a null applicationId or secret.
        throwIfClosed();
        if(callback == null) {
            Logger.error(TAG, "PCastAdmin.issueAuthenticationToken() called with null callback");
            throw new java.lang.IllegalArgumentException("PCastAdmin.issueAuthenticationToken() called with null callback");
        }

        if(applicationId == null) {
            Logger.warn(TAG, "PCastAdmin.issueAuthenticationToken(): applicationId is null, returning status BAD_REQUEST");
            // The callback runs before this method returns, with a null token, and no token
            // request is made.
            callback.onEvent(this, RequestStatus.BAD_REQUEST, null);
        } else if (secret == null) {
            Logger.warn(TAG, "PCastAdmin.issueAuthenticationToken(): secret is null, returning status BAD_REQUEST");
            callback.onEvent(this, RequestStatus.BAD_REQUEST, null);
        } else {
            // tags is forwarded as given. Null means an anonymous client with no restrictions. An
            // empty array is not distinguished from null here and passes through unchanged.
            issueAuthenticationTokenNative(applicationId, secret, callback, tags);
        }
    }

    /**
     * Asynchronously requests that a new authentication token be issued for an audience. Equivalent to {@link PCastAdmin#issueAuthenticationToken(String, String, IssueAuthenticationTokenCallback, String[])}
     * with tags being null.
     * This token can be used to initialize an audience PCast that makes a single watch request to the PCast backend.
     *
     * @param applicationId     Application ID
     * @param secret            Secret
     * @param callback          A callback that is fired when the token is issued, or an error occurs.
     */
    public final void issueAuthenticationToken(String applicationId, String secret, IssueAuthenticationTokenCallback callback) {
        // The four-argument overload repeats this closed check, so the outcome is the same either
        // way. The callback and credentials are validated there.
        throwIfClosed();
        issueAuthenticationToken(applicationId, secret, callback, null);
    }

    /**
     * The IssueStreamTokenCallback callback returns a signed stream token, which can be passed
     * to create a PCast audience instance that has permission to request the watch call for the stream.
     */
    public interface IssueStreamTokenCallback {
        /**
         * onEvent is called when a publish-token has been issued, or when an error occurs.
         *
         * @param pcast           The instance of PCast that issued the request
         * @param status          BAD_REQUEST (400) token argument is missing or invalid <br>
         *                        INVALID_STATE (400) PCast is shutting down and is no longer functional <br>
         *                        SUCCESS (200) token successfully issued or call is issued with an unsupported pcast/server combination <br>
         *                        and request is a no op <br>
         * @param publishToken    The issued publishToken (null in case of error)
         **/
        void onEvent(PCast pcast, RequestStatus status, String publishToken);
    }

    /**
     * Self publish is a convenience feature that enables publishing a stream without the SDK Client having to explicitly request for a "publish token" on behalf of a "publisher"
     * This token can be used to initialize a publish PCast that makes a publish request, followed by creating an
     * audience PCast that makes a watch request for that publish.
     *
     * @param applicationId     Application ID
     * @param secret            Secret
     * @param streamId          StreamId to be used for the publish and watch calls.
     * @param callback          A callback that is fired when the token is issued, or an error occurs.
     * @param origin            origin to be used for the publish.
     * @param tags              tags to be used for the publish. null value implies stream is public.
     */
    public final void issueStreamToken(String applicationId, String secret, String streamId, IssueStreamTokenCallback callback, String origin, String[] tags) {
        // Checks run in a fixed order: closed state, callback, applicationId, secret, streamId.
        // Only the first failing argument is reported, and every failure after the callback check
        // is delivered synchronously as BAD_REQUEST.
        throwIfClosed();
        if(callback == null) {
            Logger.error(TAG, "PCastAdmin.issueStreamToken() called with null callback");
            throw new java.lang.IllegalArgumentException("PCastAdmin.issueStreamToken() called with null callback");
        }

        if(applicationId == null) {
            Logger.warn(TAG, "PCastAdmin.issueStreamToken(): applicationId is null, returning status BAD_REQUEST");
            callback.onEvent(this, RequestStatus.BAD_REQUEST, null);
        } else if (secret == null) {
            Logger.warn(TAG, "PCastAdmin.issueStreamToken(): secret is null, returning status BAD_REQUEST");
            callback.onEvent(this, RequestStatus.BAD_REQUEST, null);
        } else if (streamId == null) {
            // A null streamId is also rejected before the native call. origin and tags are
            // optional and never checked.
            Logger.warn(TAG, "PCastAdmin.issueStreamToken(): sessionId is null, returning status BAD_REQUEST");
            callback.onEvent(this, RequestStatus.BAD_REQUEST, null);
        } else {
            // Reached only when callback, applicationId, secret and streamId are all non-null.
            issueStreamTokenNative(applicationId, secret, streamId, callback, origin, tags);
        }
    }

    /**
     * Self publish is a convenience feature that enables publishing a stream without the SDK Client having to explicitly request for a "publish token" on behalf of a "publisher"
     * Equivalent call to {@link PCastAdmin#issueStreamToken(String, String, String, IssueStreamTokenCallback, String, String[])}
     * with tags null (indicating a public stream).
     * This token can be used to initialize a publish PCast that makes a publish request, followed by creating an
     * audience PCast.
     *
     * @param applicationId     Application ID
     * @param secret            Secret
     * @param streamId          StreamId to be used for the publish and watch calls.
     * @param callback          A callback that is fired when the token is issued, or an error occurs.
     * @param origin            origin to be used for the publish.
     */
    public final void issueStreamToken(String applicationId, String secret, String streamId, IssueStreamTokenCallback callback, String origin) {
        // Delegates with null tags, which the parameter docs define as a public stream. Validation
        // happens in the six-argument overload.
        throwIfClosed();
        issueStreamToken(applicationId, secret, streamId, callback, origin, null);
    }

    /**
     * Self publish is a convenience feature that enables publishing a stream without the SDK Client having to explicitly request for a "publish token" on behalf of a "publisher"
     * Equivalent call to {@link PCastAdmin#issueStreamToken(String, String, String, IssueStreamTokenCallback, String, String[])}
     * with origin and tags null.
     * This token can be used to initialize a publish PCast that makes a publish request, followed by creating an
     * audience PCast.
     *
     * @param applicationId     Application ID
     * @param secret            Secret
     * @param streamId          StreamId to be used for the publish and watch calls.
     * @param callback          A callback that is fired when the token is issued, or an error occurs.
     */
    public final void issueStreamToken(String applicationId, String secret, String streamId, IssueStreamTokenCallback callback) {
        // Delegates with both origin and tags null. Validation happens in the six-argument
        // overload.
        throwIfClosed();
        issueStreamToken(applicationId, secret, streamId, callback, null, null);
    }

    /**
     * The ListStreamsCallback returns an array of streams in the specified applicationName.
     */
    public interface ListStreamsCallback {
        /**
         * onEvent is called when the list of streams for an applicationName is returned, or an error occurs.
         *
         * @param pcast           The instance of PCast that issued the request
         * @param status          BAD_REQUEST (400) admin or admin-token argument is invalid <br>
         *                        INVALID_STATE (400) PCast is shutting down and is no longer functional <br>
         *                        NO_CONTENT (204) no streams found for the applicationName <br>
         *                        SUCCESS (200) successful call <br>
         * @param streams         The issued list of streams (null in case of error)
         **/
        void onEvent(PCast pcast, RequestStatus status, String[] streams);
    }

    /**
     * List streams asynchronously requests for the list of streams filtered by tag.
     *
     * @param applicationId The Application ID
     * @param secret        A signed secret for the applicationName
     * @param callback      callback user-defined callback to be called with the request status (see {@link ListStreamsCallback})
     * @param tag           the tag (admin or admin-token) to be used to filter the streams
     * @param limit         the maximum number of streams to return
     */
    public final void listStreams(String applicationId, String secret, ListStreamsCallback callback, String tag, int limit) {
        // Same validation order as the token methods. tag may be null and limit is not
        // range-checked: zero, negative or very large values reach the native call unchanged.
        throwIfClosed();
        if(callback == null) {
            Logger.error(TAG, "PCastAdmin.listStreams() called with null callback");
            throw new java.lang.IllegalArgumentException("PCastAdmin.listStreams() called with null callback");
        }

        if(applicationId == null) {
            Logger.warn(TAG, "PCastAdmin.listStreams(): applicationId is null, returning status BAD_REQUEST");
            // A null applicationId yields BAD_REQUEST with a null streams array, delivered before
            // this method returns.
            callback.onEvent(this, RequestStatus.BAD_REQUEST, null);
        } else if (secret == null) {
            Logger.warn(TAG, "PCastAdmin.listStreams(): secret is null, returning status BAD_REQUEST");
            callback.onEvent(this, RequestStatus.BAD_REQUEST, null);
        } else {
            listStreamsNative(applicationId, secret, callback, tag, limit);
        }
    }

    /**
     * List streams asynchronously requests for the list of streams filtered by tag for max of 32 streams. Equivalent to {@link PCastAdmin#listStreams(String, String, ListStreamsCallback, String, int)}
     * with limit = 32.
     *
     * @param applicationId The Application ID
     * @param secret        A signed secret for the applicationName
     * @param callback      callback user-defined callback to be called with the request status (see {@link ListStreamsCallback})
     * @param tag           the tag (admin or admin-token) to be used to filter the streams
     */
    public final void listStreams(String applicationId, String secret, ListStreamsCallback callback, String tag) {
        throwIfClosed();
        // Default page size of 32 streams. Changing it here changes this overload only.
        listStreams(applicationId, secret, callback, tag, 32);
    }

    /**
     * List streams asynchronously requests for the list of streams for a given tag for max of 32 streams. Equivalent to {@link PCastAdmin#listStreams(String, String, ListStreamsCallback, String, int)}
     * with tag = null and limit = 32.
     *
     * @param applicationId The Application ID
     * @param secret        A signed secret for the applicationName
     * @param callback      callback user-defined callback to be called with the request status (see {@link ListStreamsCallback})
     */
    public final void listStreams(String applicationId, String secret, ListStreamsCallback callback) {
        throwIfClosed();
        // Null tag means no tag filter. The same default limit of 32 applies.
        listStreams(applicationId, secret, callback, null, 32);
    }

    /**
     * Native implementations. The public wrappers call them only after the closed and null checks
     * above have passed.
     */
    private final native void startNative(String applicationId, String secret, PCast.AuthenticationCallback authenticationCallback, PCast.OnlineCallback onlineCallback, PCast.OfflineCallback offlineCallback);
    private final native void issueStreamTokenNative(String applicationId, String secret, String streamId, IssueStreamTokenCallback callback, String origin, String[] tags);
    private final native void issueAuthenticationTokenNative(String applicationId, String secret, IssueAuthenticationTokenCallback callback, String[] tags);
    private final native void listStreamsNative(String applicationId, String secret, ListStreamsCallback callback,  String tag, int limit);

    /**
     * Private, so Java callers cannot construct this class and obtain instances through
     * PCastFactory. The handle is kept by the PCast base class.
     */
    private PCastAdmin(long nativePointer) {
        super(nativePointer);
    }
}
