/*
 * Engine stand-in for ChatMessage: a message of a room's chat history (RoomDirectory).
 */
package com.brameren.chat;

import com.brameren.common.Observable;
import com.brameren.common.ShadowObservable;
import com.brameren.standin.EnginePlatform;
import com.brameren.standin.RoomDirectory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.Date;

@Implements(ChatMessage.class)
public class ShadowChatMessage {
    private String messageId;
    private Observable<Date> timeStamp;
    private Observable<ChatUser> from;
    private Observable<String> message;

    static ChatMessage create(RoomDirectory.ChatRecord record) {
        final ChatMessage chatMessage = EnginePlatform.create(ChatMessage.class);
        final ShadowChatMessage shadow = (ShadowChatMessage) Shadow.extract(chatMessage);
        shadow.messageId = record.id;
        shadow.timeStamp = ShadowObservable.create(record.timestamp);
        shadow.from = ShadowObservable.create(ShadowChatUser.create(record));
        shadow.message = ShadowObservable.create(record.text);
        return chatMessage;
    }

    @Implementation
    protected String getMessageIdNative() {
        return messageId;
    }

    @Implementation
    protected Observable<Date> getObservableTimeStampNative() {
        return timeStamp;
    }

    @Implementation
    protected Observable<ChatUser> getObservableFromNative() {
        return from;
    }

    @Implementation
    protected Observable<String> getObservableMessageNative() {
        return message;
    }
}
