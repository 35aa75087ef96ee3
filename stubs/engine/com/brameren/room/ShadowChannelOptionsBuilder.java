/*
 * Engine stand-in for ChannelOptionsBuilder: keeps what was set and builds ChannelOptions that carry it
 * (EnginePlatform.values(options), keys of RoomDirectory); a channel is a room of the CHANNEL type.
 */
package com.brameren.room;

import com.brameren.standin.EnginePlatform;
import com.brameren.standin.RoomDirectory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(ChannelOptionsBuilder.class)
public class ShadowChannelOptionsBuilder {
    @RealObject
    private ChannelOptionsBuilder realBuilder;

    private ChannelOptionsBuilder with(String key, Object value) {
        EnginePlatform.values(realBuilder).put(key, value);
        return realBuilder;
    }

    @Implementation
    protected ChannelOptionsBuilder withNameNative(String channelName) {
        return with(RoomDirectory.NAME, channelName);
    }

    @Implementation
    protected ChannelOptionsBuilder withAliasNative(String alias) {
        return with(RoomDirectory.ALIAS, alias);
    }

    @Implementation
    protected ChannelOptionsBuilder withDescriptionNative(String description) {
        return with(RoomDirectory.DESCRIPTION, description);
    }

    @Implementation
    protected ChannelOptions buildChannelOptionsNative() {
        final ChannelOptions options = EnginePlatform.create(ChannelOptions.class);
        EnginePlatform.values(options).putAll(EnginePlatform.values(realBuilder));
        EnginePlatform.values(options).put(RoomDirectory.TYPE, RoomType.CHANNEL);
        return options;
    }
}
