package com.brameren.express;

import com.brameren.environment.JavaObject;
import com.brameren.room.ChannelOptions;
import com.brameren.room.MemberRole;
import com.brameren.room.StreamType;

/**
 * Main fabric interface used to pass {@link  PublishToChannelOptions}
 */
public final class PublishToChannelOptionsBuilder extends JavaObject {

    /**
     * Sets channel options
     *
     * @param channelOptions channel options
     * @see ChannelOptions
     */
    public final PublishToChannelOptionsBuilder withChannelOptions(ChannelOptions channelOptions) {
        // Channel options and channel id are independent setters; this builder does not check one
        // against the other.
        throwIfClosed();
        return withChannelOptionsNative(channelOptions);
    }

    /**
     * Sets channel id
     *
     * @param channelId channel id
     */
    public final PublishToChannelOptionsBuilder withChannelId(String channelId) {
        throwIfClosed();
        return withChannelIdNative(channelId);
    }

    /**
     * Sets member role to be used when publishing
     *
     * @param memberRole member role to be used when publishing
     * @see MemberRole
     */
    public final PublishToChannelOptionsBuilder withMemberRole(MemberRole memberRole) {
        // Enum values are objects, so a null role reaches native code unchecked.
        throwIfClosed();
        return withMemberRoleNative(memberRole);
    }

    /**
     * Sets stream type to be used when publishing
     *
     * @param streamType stream type to be used when publishing
     * @see StreamType
     */
    public final PublishToChannelOptionsBuilder withStreamType(StreamType streamType) {
        throwIfClosed();
        return withStreamTypeNative(streamType);
    }

    /**
     * Sets screen name to be used when publishing
     *
     * @param screenName screen name to be used when publishing
     */
    public final PublishToChannelOptionsBuilder withScreenName(String screenName) {
        throwIfClosed();
        return withScreenNameNative(screenName);
    }

    /**
     * Sets a strategy for automatically selecting the streams a viewer will subscribe and join
     *
     * @param strategy a selecting strategy for automatically selecting the streams a viewer will subscribe and join
     * @see StreamSelectionStrategy
     */
    public final PublishToChannelOptionsBuilder withViewerStreamSelectionStrategy(StreamSelectionStrategy strategy) {
        // The strategy is passed through unchecked, null included.
        throwIfClosed();
        return withViewerStreamSelectionStrategyNative(strategy);
    }

    /**
     * Sets underlying PublishOptions to be used when publishing
     *
     * @param publishOptions underlying PublishOptions to be used when publishing
     * @see PublishOptionsBuilder
     */
    public final PublishToChannelOptionsBuilder withPublishOptions(PublishOptions publishOptions) {
        // Local and remote publish options can both be set; this builder enforces no choice
        // between them.
        throwIfClosed();
        return withPublishOptionsNative(publishOptions);
    }

    /**
     * Sets underlying PublishRemoteOptions to be used when publishing
     *
     * @param publishRemoteOptions underlying PublishRemoteOptions to be used when publishing
     * @see PublishRemoteOptionsBuilder
     */
    public final PublishToChannelOptionsBuilder withPublishRemoteOptions(PublishRemoteOptions publishRemoteOptions) {
        throwIfClosed();
        return withPublishRemoteOptionsNative(publishRemoteOptions);
    }

    /**
     * Constructs optional structure PublishToChannelOptions
     *
     * @return optional structure containing publish options
     */
    public final PublishToChannelOptions buildPublishToChannelOptions() {
        throwIfClosed();
        // Only the closed check guards the build; conflicting or missing settings are left to
        // native code.
        return buildPublishToChannelOptionsNative();
    }

    /**
     * For internal use only
     *
     * @hide
     */
    @SuppressWarnings("JniMissingFunction")
    private PublishToChannelOptionsBuilder(long nativeHandle) {
        // Private; apart from reflection only native code can construct instances.
        super(nativeHandle);
    }

    /* Native reference calls */
    private native PublishToChannelOptionsBuilder withChannelOptionsNative(ChannelOptions channelOptions);
    private native PublishToChannelOptionsBuilder withChannelIdNative(String channelId);
    private native PublishToChannelOptionsBuilder withMemberRoleNative(MemberRole memberRole);
    private native PublishToChannelOptionsBuilder withStreamTypeNative(StreamType streamType);
    private native PublishToChannelOptionsBuilder withScreenNameNative(String screenName);
    private native PublishToChannelOptionsBuilder withViewerStreamSelectionStrategyNative(StreamSelectionStrategy strategy);
    private native PublishToChannelOptionsBuilder withPublishOptionsNative(PublishOptions publishOptions);
    private native PublishToChannelOptionsBuilder withPublishRemoteOptionsNative(PublishRemoteOptions publishRemoteOptions);
    private native PublishToChannelOptions buildPublishToChannelOptionsNative();
}
