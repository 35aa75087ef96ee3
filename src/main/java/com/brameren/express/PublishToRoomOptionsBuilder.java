package com.brameren.express;

import com.brameren.environment.JavaObject;
import com.brameren.room.MemberRole;
import com.brameren.room.RoomOptions;
import com.brameren.room.StreamType;

/**
 * Main fabric interface used to pass {@link  PublishToRoomOptions}
 */
public final class PublishToRoomOptionsBuilder extends JavaObject {

    /**
     * Sets room options
     *
     * @param roomOptions room options
     * @see RoomOptions
     */
    public final PublishToRoomOptionsBuilder withRoomOptions(RoomOptions roomOptions) {
        // Room options and room id are independent setters; no cross-check is made here.
        throwIfClosed();
        return withRoomOptionsNative(roomOptions);
    }

    /**
     * Sets room id
     *
     * @param roomId room id
     */
    public final PublishToRoomOptionsBuilder withRoomId(String roomId) {
        throwIfClosed();
        return withRoomIdNative(roomId);
    }

    /**
     * Sets member role to be used when publishing
     *
     * @param memberRole member role to be used when publishing
     * @see MemberRole
     */
    public final PublishToRoomOptionsBuilder withMemberRole(MemberRole memberRole) {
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
    public final PublishToRoomOptionsBuilder withStreamType(StreamType streamType) {
        throwIfClosed();
        return withStreamTypeNative(streamType);
    }

    /**
     * Sets screen name to be used when publishing
     *
     * @param screenName screen name to be used when publishing
     */
    public final PublishToRoomOptionsBuilder withScreenName(String screenName) {
        throwIfClosed();
        return withScreenNameNative(screenName);
    }

    /**
     * Sets a strategy for automatically selecting the streams a viewer will subscribe and join
     *
     * @param strategy a selecting strategy for automatically selecting the streams a viewer will subscribe and join
     * @see StreamSelectionStrategy
     */
    public final PublishToRoomOptionsBuilder withViewerStreamSelectionStrategy(StreamSelectionStrategy strategy) {
        throwIfClosed();
        return withViewerStreamSelectionStrategyNative(strategy);
    }

    /**
     * Enables wildcard tokens for the room.
     */
    public final PublishToRoomOptionsBuilder withWildcardTokens() {
        throwIfClosed();
        // Takes no argument and only turns the feature on; nothing in this builder turns it off
        // again.
        return withWildcardTokensNative();
    }

    /**
     * Sets underlying PublishOptions to be used when publishing
     *
     * @param publishOptions underlying PublishOptions to be used when publishing
     * @see PublishOptionsBuilder
     */
    public final PublishToRoomOptionsBuilder withPublishOptions(PublishOptions publishOptions) {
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
    public final PublishToRoomOptionsBuilder withPublishRemoteOptions(PublishRemoteOptions publishRemoteOptions) {
        throwIfClosed();
        return withPublishRemoteOptionsNative(publishRemoteOptions);
    }

    /**
     * Constructs optional structure PublishToRoomOptions
     *
     * @return optional structure containing publish options
     */
    public final PublishToRoomOptions buildPublishToRoomOptions() {
        throwIfClosed();
        // Only the closed check guards the build; conflicting or missing settings are left to
        // native code.
        return buildPublishToRoomOptionsNative();
    }

    /**
     * For internal use only
     *
     * @hide
     */
    @SuppressWarnings("JniMissingFunction")
    private PublishToRoomOptionsBuilder(long nativeHandle) {
        // Private; apart from reflection only native code can construct instances.
        super(nativeHandle);
    }

    /* Native reference calls */
    private native PublishToRoomOptionsBuilder withRoomOptionsNative(RoomOptions roomOptions);
    private native PublishToRoomOptionsBuilder withRoomIdNative(String roomId);
    private native PublishToRoomOptionsBuilder withMemberRoleNative(MemberRole memberRole);
    private native PublishToRoomOptionsBuilder withStreamTypeNative(StreamType streamType);
    private native PublishToRoomOptionsBuilder withScreenNameNative(String screenName);
    private native PublishToRoomOptionsBuilder withViewerStreamSelectionStrategyNative(StreamSelectionStrategy strategy);
    private native PublishToRoomOptionsBuilder withWildcardTokensNative();
    private native PublishToRoomOptionsBuilder withPublishOptionsNative(PublishOptions publishOptions);
    private native PublishToRoomOptionsBuilder withPublishRemoteOptionsNative(PublishRemoteOptions publishRemoteOptions);
    private native PublishToRoomOptions buildPublishToRoomOptionsNative();
}
