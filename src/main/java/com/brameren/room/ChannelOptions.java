/*
 * Opaque wrapper around a native channel-options object. @Keep stops code shrinking from removing
 * the private constructor, which only native code calls and which therefore has no Java caller.
 */
package com.brameren.room;

import androidx.annotation.Keep;

import com.brameren.environment.JavaObject;

/**
 * Options for creating a channel, built by {@linkplain ChannelOptionsBuilder}.
 */
public final class ChannelOptions extends JavaObject {

    /**
     * Private constructor. Object of this type should NOT be created from user module.
     * Use {@link ChannelOptionsBuilder#buildChannelOptions()} to acquire object instances.
     *
     * @param nativeHandle Native handle to options object
     */
    @Keep
    private ChannelOptions(final long nativeHandle) {
        // Gives the native handle to JavaObject; the class holds no other state.
        super(nativeHandle);
    }
}
