/*
 * Engine stand-in for ChannelExpressFactory: creates the channel express and its option builders.
 */
package com.brameren.express;

import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ChannelExpressFactory.class)
public class ShadowChannelExpressFactory {
    @Implementation
    protected static ChannelExpress createChannelExpress(ChannelExpressOptions options) {
        return ShadowChannelExpress.create(options, null);
    }

    @Implementation
    protected static ChannelExpress createChannelExpress(ChannelExpressOptions options, RoomExpress roomExpress) {
        return ShadowChannelExpress.create(options, roomExpress);
    }

    @Implementation
    protected static ChannelExpressOptionsBuilder createChannelExpressOptionsBuilder() {
        return EnginePlatform.create(ChannelExpressOptionsBuilder.class);
    }

    @Implementation
    protected static JoinChannelOptionsBuilder createJoinChannelOptionsBuilder() {
        return EnginePlatform.create(JoinChannelOptionsBuilder.class);
    }

    @Implementation
    protected static PublishToChannelOptionsBuilder createPublishToChannelOptionsBuilder() {
        return EnginePlatform.create(PublishToChannelOptionsBuilder.class);
    }
}
