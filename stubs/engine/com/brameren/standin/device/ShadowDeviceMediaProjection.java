/*
 * Device stand-in for MediaProjection, which Robolectric lacks: its virtual display mirrors the screen into the
 * given Surface, queuing a frame there at the display's refresh rate until the Surface is released, as a phone's
 * compositor does. A test grants one as the system would, e.g. Shadow.newInstanceOf(MediaProjection.class).
 */
package com.brameren.standin.device;

import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(MediaProjection.class)
public class ShadowDeviceMediaProjection {
    private static final long FRAME_MILLISECONDS = 16;

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                  final Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        // The callback is never called, and releasing the returned VirtualDisplay does not stop
        // these frames; only an invalid Surface does, unlike a real display.
        final Handler frames = new Handler(handler == null ? Looper.getMainLooper() : handler.getLooper());
        frames.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (surface.isValid()) {
                    ShadowDeviceEGL14.queueBuffer(surface);
                    frames.postDelayed(this, FRAME_MILLISECONDS);
                }
            }
        }, FRAME_MILLISECONDS);
        return Shadow.newInstanceOf(VirtualDisplay.class);
    }
}
