/*
 * Engine stand-in for RoomChatServiceFactory: creates the chat service of a room service.
 */
package com.brameren.chat;

import com.brameren.room.RoomService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RoomChatServiceFactory.class)
public class ShadowRoomChatServiceFactory {
    /** How many of the latest messages the messages observable holds when no backlog count is given. */
    static final int DEFAULT_BACKLOG_COUNT = 10;

    @Implementation
    protected static RoomChatService createRoomChatService(RoomService roomService, int backlogCount) {
        return ShadowRoomChatService.create(roomService, backlogCount);
    }

    @Implementation
    protected static RoomChatService createRoomChatService(RoomService roomService) {
        return ShadowRoomChatService.create(roomService, DEFAULT_BACKLOG_COUNT);
    }
}
