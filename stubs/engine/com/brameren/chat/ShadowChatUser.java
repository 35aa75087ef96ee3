/*
 * Engine stand-in for ChatUser: the sender of a chat message as it was when sending.
 */
package com.brameren.chat;

import com.brameren.common.Observable;
import com.brameren.common.ShadowObservable;
import com.brameren.room.MemberRole;
import com.brameren.standin.EnginePlatform;
import com.brameren.standin.RoomDirectory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.Date;

@Implements(ChatUser.class)
public class ShadowChatUser {
    private String sessionId;
    private Observable<String> screenName;
    private Observable<MemberRole> role;
    private Observable<Date> lastUpdate;

    /** The sender of the message. */
    static ChatUser create(RoomDirectory.ChatRecord message) {
        final ChatUser user = EnginePlatform.create(ChatUser.class);
        final ShadowChatUser shadow = (ShadowChatUser) Shadow.extract(user);
        shadow.sessionId = message.sessionId;
        shadow.screenName = ShadowObservable.create(message.screenName);
        shadow.role = ShadowObservable.create(message.role);
        shadow.lastUpdate = ShadowObservable.create(message.lastUpdate);
        return user;
    }

    @Implementation
    protected String getSessionIdNative() {
        return sessionId;
    }

    @Implementation
    protected Observable<String> getObservableScreenNameNative() {
        return screenName;
    }

    @Implementation
    protected Observable<MemberRole> getObservableMemberRoleNative() {
        return role;
    }

    @Implementation
    protected Observable<Date> getObservableLastUpdateNative() {
        return lastUpdate;
    }
}
