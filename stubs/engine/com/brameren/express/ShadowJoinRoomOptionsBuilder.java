/*
 * Engine stand-in for JoinRoomOptionsBuilder: keeps each value set; the options built carry them.
 */
package com.brameren.express;

import com.brameren.room.MemberRole;
import com.brameren.room.Stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JoinRoomOptionsBuilder.class)
public class ShadowJoinRoomOptionsBuilder extends ExpressBuilder<JoinRoomOptionsBuilder> {
    @Implementation
    protected JoinRoomOptionsBuilder withCapabilitiesNative(String[] capabilities) {
        return with("capabilities", capabilities);
    }

    @Implementation
    protected JoinRoomOptionsBuilder withRoleNative(MemberRole role) {
        return with("role", role);
    }

    @Implementation
    protected JoinRoomOptionsBuilder withScreenNameNative(String screenName) {
        return with("screenName", screenName);
    }

    @Implementation
    protected JoinRoomOptionsBuilder withRoomIdNative(String roomId) {
        return with("roomId", roomId);
    }

    @Implementation
    protected JoinRoomOptionsBuilder withRoomAliasNative(String roomAlias) {
        return with("roomAlias", roomAlias);
    }

    @Implementation
    protected JoinRoomOptionsBuilder withStreamsNative(Stream[] streams) {
        return with("streams", streams);
    }

    @Implementation
    protected JoinRoomOptions buildJoinRoomOptionsNative() {
        return build(JoinRoomOptions.class);
    }
}
