package com.brameren.pcast;

import com.brameren.environment.JavaObject;

/**
 * A media stream track represents a single stream media track e.g., either a single video track
 * or a single audio track.
 * 
 */
@SuppressWarnings("all")
public final class MediaStreamTrack extends JavaObject {

    /**
     * Enable/disable the track
     * @param enabled true - enable the track, false - disable it
     */
    public final void setEnabled(boolean enabled) {
        // Throws if closed before the native handle is touched.
        this.throwIfClosed();
        this.setEnabledNative(enabled);
    }

    /**
     * Get the track's enabled state
     */
    public final boolean isEnabled() {
        this.throwIfClosed();
        return this.isEnabledNative();
    }

    /**
     * Private constructor wrapping an existing native handle.
     */
    private MediaStreamTrack(long nativeObjectHandle) {
        super(nativeObjectHandle);
    }

    private final native void setEnabledNative(boolean enabled);
    private final native boolean isEnabledNative();
}
