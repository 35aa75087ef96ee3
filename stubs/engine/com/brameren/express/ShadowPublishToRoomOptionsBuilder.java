/*
 * Engine stand-in for PublishToRoomOptionsBuilder: keeps each value set; the options built carry them.
 */
package com.brameren.express;

import com.brameren.room.MemberRole;
import com.brameren.room.RoomOptions;
import com.brameren.room.StreamType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PublishToRoomOptionsBuilder.class)
public class ShadowPublishToRoomOptionsBuilder extends ExpressBuilder<PublishToRoomOptionsBuilder> {
    @Implementation
    protected PublishToRoomOptionsBuilder withRoomOptionsNative(RoomOptions roomOptions) {
        return with("roomOptions", roomOptions);
    }

    @Implementation
    protected PublishToRoomOptionsBuilder withRoomIdNative(String roomId) {
        return with("roomId", roomId);
    }

    @Implementation
    protected PublishToRoomOptionsBuilder withMemberRoleNative(MemberRole memberRole) {
        return with("memberRole", memberRole);
    }

    @Implementation
    protected PublishToRoomOptionsBuilder withStreamTypeNative(StreamType streamType) {
        return with("streamType", streamType);
    }

    @Implementation
    protected PublishToRoomOptionsBuilder withScreenNameNative(String screenName) {
        return with("screenName", screenName);
    }

    @Implementation
    protected PublishToRoomOptionsBuilder withViewerStreamSelectionStrategyNative(StreamSelectionStrategy strategy) {
        return with("viewerStreamSelectionStrategy", strategy);
    }

    @Implementation
    protected PublishToRoomOptionsBuilder withWildcardTokensNative() {
        return with("wildcardTokens", true);
    }

    @Implementation
    protected PublishToRoomOptionsBuilder withPublishOptionsNative(PublishOptions publishOptions) {
        return with("publishOptions", publishOptions);
    }

    @Implementation
    protected PublishToRoomOptionsBuilder withPublishRemoteOptionsNative(PublishRemoteOptions publishRemoteOptions) {
        return with("publishRemoteOptions", publishRemoteOptions);
    }

    @Implementation
    protected PublishToRoomOptions buildPublishToRoomOptionsNative() {
        return build(PublishToRoomOptions.class);
    }
}
