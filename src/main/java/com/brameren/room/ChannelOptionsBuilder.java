package com.brameren.room;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.brameren.environment.JavaObject;

/**
 * Allows building a {@linkplain ChannelOptions} object containing options for creating a channel
 */
public final class ChannelOptionsBuilder extends JavaObject {

    /**
     * Sets channel name.
     *
     * @param channelName A human readable name of a channel
     * @return ChannelOptionsBuilder object
     */
    public final ChannelOptionsBuilder withName(@NonNull final String channelName) {
        // Every public method checks for closure first, so a closed builder fails in Java before
        // any native call is made.
        throwIfClosed();
        return this.withNameNative(channelName);
    }

    /**
     * Sets channel alias.
     *
     * @param alias Alias to a channel
     * @return ChannelOptionsBuilder object
     */
    public final ChannelOptionsBuilder withAlias(@NonNull final String alias) {
        throwIfClosed();
        return this.withAliasNative(alias);
    }

    /**
     * Sets channel description.
     *
     * @param description A human readable description of a channel
     * @return ChannelOptionsBuilder object
     */
    public final ChannelOptionsBuilder withDescription(@NonNull final String description) {
        throwIfClosed();
        return this.withDescriptionNative(description);
    }

    /**
     * Builds {@linkplain ChannelOptions} object
     *
     * @return A {@linkplain ChannelOptions} object
     */
    public final ChannelOptions buildChannelOptions() {
        throwIfClosed();
        return this.buildChannelOptionsNative();
    }

    @Keep
    private ChannelOptionsBuilder(final long nativeHandle) {
        super(nativeHandle);
    }

    /**
     * The setters return a builder from native code, which lets calls be chained up to
     * buildChannelOptions.
     */
    @NonNull
    private native ChannelOptionsBuilder withNameNative(@NonNull String channelName);
    @NonNull
    private native ChannelOptionsBuilder withAliasNative(@NonNull String alias);
    @NonNull
    private native ChannelOptionsBuilder withDescriptionNative(@NonNull String description);
    @NonNull
    private native ChannelOptions buildChannelOptionsNative();
}
