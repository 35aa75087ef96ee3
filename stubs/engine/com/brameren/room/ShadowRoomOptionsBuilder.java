/*
 * Engine stand-in for RoomOptionsBuilder: keeps what was set and builds RoomOptions that carry it
 * (EnginePlatform.values(options), keys of RoomDirectory).
 */
package com.brameren.room;

import com.brameren.standin.EnginePlatform;
import com.brameren.standin.RoomDirectory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(RoomOptionsBuilder.class)
public class ShadowRoomOptionsBuilder {
    @RealObject
    private RoomOptionsBuilder realBuilder;

    private RoomOptionsBuilder with(String key, Object value) {
        EnginePlatform.values(realBuilder).put(key, value);
        return realBuilder;
    }

    @Implementation
    protected RoomOptionsBuilder withNameNative(String roomName) {
        return with(RoomDirectory.NAME, roomName);
    }

    @Implementation
    protected RoomOptionsBuilder withAliasNative(String alias) {
        return with(RoomDirectory.ALIAS, alias);
    }

    @Implementation
    protected RoomOptionsBuilder withDescriptionNative(String description) {
        return with(RoomDirectory.DESCRIPTION, description);
    }

    @Implementation
    protected RoomOptionsBuilder withTypeNative(RoomType type) {
        return with(RoomDirectory.TYPE, type);
    }

    @Implementation
    protected RoomOptionsBuilder withOptionsNative(String[] options) {
        return with(RoomDirectory.OPTIONS, options == null ? null : options.clone());
    }

    @Implementation
    protected RoomOptions buildRoomOptionsNative() {
        final RoomOptions options = EnginePlatform.create(RoomOptions.class);
        EnginePlatform.values(options).putAll(EnginePlatform.values(realBuilder));
        return options;
    }
}
