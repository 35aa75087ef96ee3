/*
 * Engine stand-in for PublishToChannelOptionsBuilder: keeps each value set; the options built carry them.
 */
package com.brameren.express;

import com.brameren.room.ChannelOptions;
import com.brameren.room.MemberRole;
import com.brameren.room.StreamType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PublishToChannelOptionsBuilder.class)
public class ShadowPublishToChannelOptionsBuilder extends ExpressBuilder<PublishToChannelOptionsBuilder> {
    @Implementation
    protected PublishToChannelOptionsBuilder withChannelOptionsNative(ChannelOptions channelOptions) {
        return with("channelOptions", channelOptions);
    }

    @Implementation
    protected PublishToChannelOptionsBuilder withChannelIdNative(String channelId) {
        return with("channelId", channelId);
    }

    @Implementation
    protected PublishToChannelOptionsBuilder withMemberRoleNative(MemberRole memberRole) {
        return with("memberRole", memberRole);
    }

    @Implementation
    protected PublishToChannelOptionsBuilder withStreamTypeNative(StreamType streamType) {
        return with("streamType", streamType);
    }

    @Implementation
    protected PublishToChannelOptionsBuilder withScreenNameNative(String screenName) {
        return with("screenName", screenName);
    }

    @Implementation
    protected PublishToChannelOptionsBuilder withViewerStreamSelectionStrategyNative(StreamSelectionStrategy strategy) {
        return with("viewerStreamSelectionStrategy", strategy);
    }

    @Implementation
    protected PublishToChannelOptionsBuilder withPublishOptionsNative(PublishOptions publishOptions) {
        return with("publishOptions", publishOptions);
    }

    @Implementation
    protected PublishToChannelOptionsBuilder withPublishRemoteOptionsNative(PublishRemoteOptions publishRemoteOptions) {
        return with("publishRemoteOptions", publishRemoteOptions);
    }

    @Implementation
    protected PublishToChannelOptions buildPublishToChannelOptionsNative() {
        return build(PublishToChannelOptions.class);
    }
}
