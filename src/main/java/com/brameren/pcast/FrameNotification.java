package com.brameren.pcast;

import com.brameren.environment.JavaObject;

/**
 * Frame notification that can be read and optionally written
 * 
 */
@SuppressWarnings("all")
public final class FrameNotification extends JavaObject {

    /**
     * Frame read callback interface
     * 
     */
    @SuppressWarnings("all")
    public interface ReadFrameCallback {

        /**
         * Frame read callback method
         * @param frameToRead frame object to read
         */
        void onEvent(Object frameToRead);

    }

    /**
     * Read the frame received
     * @param readFrameCallback callback that provides access to the frame
     */
    public final void read(ReadFrameCallback readFrameCallback) {
        // Every public method checks for closure first, so a released native handle is never used.
        this.throwIfClosed();
        this.readNative(readFrameCallback);
    }

    /**
     * Indicate to write a modified frame
     * @param frameToWrite frame to write
     */
    public final void write(Object frameToWrite) {
        this.throwIfClosed();
        this.writeNative(frameToWrite);
    }

    /**
     * Drop the frame
     */
    public final void drop() {
        this.throwIfClosed();
        this.dropNative();
    }

    /**
     * Private constructor wrapping an existing native handle; callers never build one.
     */
    private FrameNotification(long nativeObjectHandle) {
        super(nativeObjectHandle);
    }

    private final native void readNative(ReadFrameCallback readFrameCallback);
    private final native void writeNative(Object frameToWrite);
    private final native void dropNative();
}
