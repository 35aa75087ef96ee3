/*
 * Engine stand-in for RoomChatService: the chat of the room service's active room, kept by the platform
 * (RoomDirectory): sending, the latest backlog-count messages as they arrive, and paging through the history.
 */
package com.brameren.chat;

import com.brameren.common.Disposable;
import com.brameren.common.Observable;
import com.brameren.common.RequestStatus;
import com.brameren.common.ShadowObservable;
import com.brameren.room.Room;
import com.brameren.room.RoomService;
import com.brameren.room.ShadowRoomService;
import com.brameren.standin.EnginePlatform;
import com.brameren.standin.RoomDirectory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(RoomChatService.class)
public class ShadowRoomChatService implements RoomDirectory.Listener {
    @RealObject
    private RoomChatService realService;

    private RoomService roomService;
    private int backlogCount;
    /** The active room of the room service, or null. */
    private String roomId;
    /** Kept so that the subscription to the active room lasts as long as this service. */
    private Disposable activeRoomSubscription;
    private Observable<Boolean> chatEnabled;
    private Observable<ChatMessage[]> chatMessages;
    /** This service's views of messages, by message ID. */
    private final Map<String, ChatMessage> messageViews = new HashMap<>();

    static RoomChatService create(RoomService roomService, int backlogCount) {
        final RoomChatService chatService = EnginePlatform.create(RoomChatService.class);
        final ShadowRoomChatService shadow = (ShadowRoomChatService) Shadow.extract(chatService);
        shadow.roomService = roomService;
        shadow.backlogCount = backlogCount;
        shadow.chatEnabled = ShadowObservable.create(false);
        shadow.chatMessages = ShadowObservable.create(new ChatMessage[0]);
        shadow.activeRoomSubscription = roomService.getObservableActiveRoom().subscribe(
                new Observable.OnChangedHandler<Room>() {
                    @Override
                    public void onEvent(Room room) {
                        shadow.activeRoomChanged(room == null ? null : room.getRoomId());
                    }
                });
        return chatService;
    }

    private void activeRoomChanged(String newRoomId) {
        final RoomDirectory.RoomRecord record = EnginePlatform.rooms.room(newRoomId);
        synchronized (this) {
            roomId = record == null ? null : record.id;
        }
        if (record != null) {
            EnginePlatform.rooms.listen(record, this);
        }
        ShadowObservable.set(chatEnabled, record != null);
        ShadowObservable.set(chatMessages, record == null ? new ChatMessage[0]
                : views(EnginePlatform.rooms.lastMessages(record, backlogCount)));
    }

    @Override
    public void messageAdded(RoomDirectory.RoomRecord room, RoomDirectory.ChatRecord message) {
        if (room.id.equals(activeRoomId())) {
            ShadowObservable.set(chatMessages, views(EnginePlatform.rooms.lastMessages(room, backlogCount)));
        }
    }

    private synchronized String activeRoomId() {
        return roomId;
    }

    private synchronized ChatMessage[] views(List<RoomDirectory.ChatRecord> records) {
        final ChatMessage[] views = new ChatMessage[records.size()];
        for (int i = 0; i < views.length; i++) {
            final RoomDirectory.ChatRecord record = records.get(i);
            views[i] = messageViews.get(record.id);
            if (views[i] == null) {
                views[i] = ShadowChatMessage.create(record);
                messageViews.put(record.id, views[i]);
            }
        }
        return views;
    }

    @Implementation
    protected Observable<Boolean> getObservableChatEnabledNative() {
        return chatEnabled;
    }

    @Implementation
    protected Observable<ChatMessage[]> getObservableChatMessagesNative() {
        return chatMessages;
    }

    /** Sends as the room service's self member; the callback may be null. */
    @Implementation
    protected void sendMessageToRoomNative(final String message, final RoomChatService.SendMessageCallback callback) {
        final String room = activeRoomId();
        final String sender = ShadowRoomService.of(roomService).selfSessionId();
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                final RoomDirectory.ChatRecord sent = room == null ? null
                        : EnginePlatform.rooms.addMessage(room, sender, message);
                if (callback != null) {
                    callback.onEvent(room == null ? RequestStatus.NOT_READY : sent == null ? RequestStatus.GONE : RequestStatus.OK,
                            sent == null ? null : sent.id);
                }
            }
        });
    }

    /** A page of the active room's history: see RoomDirectory.messages for from and beforeMessageId. */
    @Implementation
    protected void getMessagesNative(final int count, final String from, final String beforeMessageId,
                                     final RoomChatService.GetMessagesCallback callback) {
        final String room = activeRoomId();
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                final RoomDirectory.RoomRecord record = EnginePlatform.rooms.room(room);
                if (record == null) {
                    callback.onEvent(realService, new ChatMessage[0], room == null ? RequestStatus.NOT_READY : RequestStatus.GONE);
                    return;
                }
                final List<RoomDirectory.ChatRecord> page = EnginePlatform.rooms.messages(record, count, from, beforeMessageId);
                callback.onEvent(realService, page == null ? new ChatMessage[0] : views(page),
                        page == null ? RequestStatus.BAD_REQUEST : RequestStatus.OK);
            }
        });
    }
}
