/*
 * Engine stand-in for PCastAdmin: signs in with an application ID and secret (the sign-in service is not
 * rebuilt: any given pair is taken, and the session belongs to that application), issues tokens that the
 * platform reads back, and lists the application's live streams.
 */
package com.brameren.pcast;

import com.brameren.common.RequestStatus;
import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PCastAdmin.class)
public class ShadowPCastAdmin extends ShadowPCast {
    @Implementation
    protected void startNative(final String applicationId, String secret,
                               final PCast.AuthenticationCallback authenticationCallback,
                               final PCast.OnlineCallback onlineCallback, final PCast.OfflineCallback offlineCallback) {
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                startSession(applicationId, authenticationCallback, onlineCallback, offlineCallback);
            }
        });
    }

    @Implementation
    protected void issueAuthenticationTokenNative(String applicationId, String secret,
                                                  final PCastAdmin.IssueAuthenticationTokenCallback callback, String[] tags) {
        final String token = EnginePlatform.issue(new EnginePlatform.Token(
                EnginePlatform.Token.Kind.AUTHENTICATION, applicationId, null, null, tags));
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                callback.onEvent(realPCast, RequestStatus.OK, token);
            }
        });
    }

    @Implementation
    protected void issueStreamTokenNative(String applicationId, String secret, String streamId,
                                          final PCastAdmin.IssueStreamTokenCallback callback, String origin, String[] tags) {
        final String token = EnginePlatform.issue(new EnginePlatform.Token(
                EnginePlatform.Token.Kind.STREAM, applicationId, streamId, origin, tags));
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                callback.onEvent(realPCast, RequestStatus.OK, token);
            }
        });
    }

    @Implementation
    protected void listStreamsNative(final String applicationId, String secret, final PCastAdmin.ListStreamsCallback callback,
                                     final String tag, final int limit) {
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                callback.onEvent(realPCast, RequestStatus.OK, EnginePlatform.listStreams(applicationId, tag, limit));
            }
        });
    }
}
