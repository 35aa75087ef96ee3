/*
 * Engine stand-in for FrameNotification: one frame handed to an app's frame-ready callback, which may read it,
 * write another in its place for everything downstream, or drop it.
 */
package com.brameren.pcast;

import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.function.Consumer;

@Implements(FrameNotification.class)
public class ShadowFrameNotification {
    private Object frame;
    private boolean dropped;

    /**
     * Hands the frame to the callback (when there is one) as a FrameNotification; returns the frame that goes on
     * downstream: the same, the one written in its place, or null when it was dropped.
     */
    static Object process(Consumer<FrameNotification> callback, Object frame) {
        if (callback == null) {
            return frame;
        }
        final FrameNotification notification = EnginePlatform.create(FrameNotification.class);
        final ShadowFrameNotification shadow = Shadow.extract(notification);
        shadow.frame = frame;
        callback.accept(notification);
        return shadow.dropped ? null : shadow.frame;
    }

    @Implementation
    protected void readNative(FrameNotification.ReadFrameCallback readFrameCallback) {
        readFrameCallback.onEvent(frame);
    }

    @Implementation
    protected void writeNative(Object frameToWrite) {
        frame = frameToWrite;
    }

    @Implementation
    protected void dropNative() {
        dropped = true;
    }
}
