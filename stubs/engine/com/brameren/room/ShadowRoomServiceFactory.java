/*
 * Engine stand-in for RoomServiceFactory: creates room services for a PCast and the option builders.
 */
package com.brameren.room;

import com.brameren.pcast.PCast;
import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RoomServiceFactory.class)
public class ShadowRoomServiceFactory {
    @Implementation
    protected static RoomService createRoomService(PCast pCast) {
        final RoomService roomService = EnginePlatform.create(RoomService.class);
        ShadowRoomService.of(roomService).pcast = pCast;
        return roomService;
    }

    @Implementation
    protected static RoomOptionsBuilder createRoomOptionsBuilder() {
        return EnginePlatform.create(RoomOptionsBuilder.class);
    }

    @Implementation
    protected static ChannelOptionsBuilder createChannelOptionsBuilder() {
        return EnginePlatform.create(ChannelOptionsBuilder.class);
    }
}
