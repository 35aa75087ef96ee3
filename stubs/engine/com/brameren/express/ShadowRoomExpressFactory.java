/*
 * Engine stand-in for RoomExpressFactory: creates the room express and its option builders.
 */
package com.brameren.express;

import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RoomExpressFactory.class)
public class ShadowRoomExpressFactory {
    @Implementation
    protected static RoomExpress createRoomExpress(RoomExpressOptions options) {
        return ShadowRoomExpress.create(options, null);
    }

    @Implementation
    protected static RoomExpress createRoomExpress(RoomExpressOptions options, PCastExpress pCastExpress) {
        return ShadowRoomExpress.create(options, pCastExpress);
    }

    @Implementation
    protected static RoomExpressOptionsBuilder createRoomExpressOptionsBuilder() {
        return EnginePlatform.create(RoomExpressOptionsBuilder.class);
    }

    @Implementation
    protected static JoinRoomOptionsBuilder createJoinRoomOptionsBuilder() {
        return EnginePlatform.create(JoinRoomOptionsBuilder.class);
    }

    @Implementation
    protected static PublishToRoomOptionsBuilder createPublishToRoomOptionsBuilder() {
        return EnginePlatform.create(PublishToRoomOptionsBuilder.class);
    }

    @Implementation
    protected static SubscribeToMemberStreamOptionsBuilder createSubscribeToMemberStreamOptionsBuilder() {
        return EnginePlatform.create(SubscribeToMemberStreamOptionsBuilder.class);
    }
}
