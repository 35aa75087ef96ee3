/*
 * Engine stand-in for Renderer: renders a MediaStream's frames while started (the last video frame, its
 * dimensions, frame-ready processing per track), or, for a stream played from a URI, plays the URI through
 * PlayerRenderDevice. Its data quality follows what the stream carries (or the player's status).
 */
package com.brameren.pcast;

import android.view.SurfaceHolder;

import com.brameren.media.RenderDevicePlaybackStatus;
import com.brameren.media.android.IPlayerRenderDevice;
import com.brameren.media.android.ShadowPlayerRenderDevice;
import com.brameren.media.video.android.AndroidVideoFrame;
import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

@Implements(Renderer.class)
public class ShadowRenderer implements BiConsumer<ShadowMediaStreamTrack, Object>, ShadowPlayerRenderDevice.Listener {
    @RealObject
    private Renderer realRenderer;

    private ShadowMediaStream media;
    private RendererOptions options;
    private boolean started;
    private volatile boolean muted;
    private volatile AndroidVideoFrame lastFrame;
    private long width;
    private long height;
    private IPlayerRenderDevice player;
    private volatile RenderDevicePlaybackStatus playbackStatus;
    private DataQualityStatus reportedStatus;
    private final Runnable watcher = this::reportQuality;
    private final Map<ShadowMediaStreamTrack, Renderer.FrameReadyForProcessingCallback> frameReadyCallbacks =
            new ConcurrentHashMap<>();
    private volatile Renderer.DataQualityChangedCallback qualityCallback;
    private volatile Renderer.LastFrameRenderedReceivedCallback lastFrameCallback;
    private volatile Renderer.VideoDisplayDimensionsChangedCallback dimensionsCallback;

    static Renderer create(ShadowMediaStream media, RendererOptions options) {
        final Renderer renderer = EnginePlatform.create(Renderer.class);
        final ShadowRenderer shadow = Shadow.extract(renderer);
        shadow.media = media;
        shadow.options = options;
        return renderer;
    }

    private synchronized RendererStartStatus start(SurfaceHolder surfaceHolder) {
        if (media.ended) {
            return RendererStartStatus.BAD_REQUEST;
        }
        if (started) {
            return RendererStartStatus.INVALID_STATE;
        }
        started = true;
        for (MediaStreamTrack track : media.tracks) {
            ShadowMediaStreamTrack.of(track).sinks.add(this);
            ShadowMediaStreamTrack.of(track).watchers.add(watcher);
        }
        media.onEnded.add(watcher);
        if (media.uri != null) {
            player = ShadowPlayerRenderDevice.create(EnginePlatform.newHandle(), media.uri, options.aspectRatioMode,
                    surfaceHolder);
            ShadowPlayerRenderDevice.setListener(player, this);
            player.play();
        }
        reportQuality();
        return RendererStartStatus.SUCCESS;
    }

    /** Renders a frame of one of the stream's tracks (audio frames go unplayed while muted). */
    @Override
    public void accept(ShadowMediaStreamTrack track, Object frame) {
        if (muted && track.type == MediaType.AUDIO) {
            return;
        }
        final Renderer.FrameReadyForProcessingCallback callback = frameReadyCallbacks.get(track);
        final Object rendered = ShadowFrameNotification.process(callback == null ? null : callback::onEvent, frame);
        if (!(rendered instanceof AndroidVideoFrame)) {
            return;
        }
        lastFrame = (AndroidVideoFrame) rendered;
        final Dimensions dimensions;
        synchronized (this) {
            if (lastFrame.bitmap.getWidth() == width && lastFrame.bitmap.getHeight() == height) {
                return;
            }
            width = lastFrame.bitmap.getWidth();
            height = lastFrame.bitmap.getHeight();
            dimensions = new Dimensions(width, height);
        }
        final Renderer.VideoDisplayDimensionsChangedCallback dimensionsChanged = dimensionsCallback;
        if (dimensionsChanged != null) {
            EnginePlatform.post(() -> dimensionsChanged.onEvent(realRenderer, dimensions));
        }
    }

    @Override
    public void onStatus(RenderDevicePlaybackStatus status) {
        playbackStatus = status;
        reportQuality();
    }

    @Override
    public void onPermanentFailure(String message) {
        media.end(StreamEndedReason.FAILED, message);
    }

    /** Reports the data quality to the callback when it changed. */
    private synchronized void reportQuality() {
        final Renderer.DataQualityChangedCallback callback = qualityCallback;
        final DataQualityStatus status = !started || media.ended ? DataQualityStatus.NO_DATA
                : media.uri == null ? media.quality(true)
                : playbackStatus == RenderDevicePlaybackStatus.PLAYING ? DataQualityStatus.ALL : DataQualityStatus.NO_DATA;
        if (callback == null || status == reportedStatus) {
            return;
        }
        reportedStatus = status;
        EnginePlatform.post(() -> callback.onEvent(realRenderer, status, DataQualityReason.NONE));
    }

    @Implementation
    protected RendererStartStatus startNative(Object videoRenderSurface) {
        return videoRenderSurface == null ? RendererStartStatus.BAD_REQUEST : start((SurfaceHolder) videoRenderSurface);
    }

    @Implementation
    protected RendererStartStatus startNative() {
        return start(null);
    }

    @Implementation
    protected synchronized void stopNative() {
        if (!started) {
            return;
        }
        started = false;
        for (MediaStreamTrack track : media.tracks) {
            ShadowMediaStreamTrack.of(track).sinks.remove(this);
            ShadowMediaStreamTrack.of(track).watchers.remove(watcher);
        }
        media.onEnded.remove(watcher);
        if (player != null) {
            ShadowPlayerRenderDevice.setListener(player, null);
            player.stop();
            player.release();
            player = null;
        }
        reportQuality();
    }

    @Implementation
    protected void muteAudioNative() {
        muted = true;
    }

    @Implementation
    protected void unmuteAudioNative() {
        muted = false;
    }

    @Implementation
    protected void requestLastVideoFrameRenderedNative() {
        final Renderer.LastFrameRenderedReceivedCallback callback = lastFrameCallback;
        final AndroidVideoFrame frame = lastFrame;
        if (callback != null && frame != null) {
            EnginePlatform.post(() -> callback.onEvent(realRenderer, frame));
        }
    }

    @Implementation
    protected synchronized Dimensions getVideoDisplayDimensionsNative() {
        return new Dimensions(width, height);
    }

    @Implementation
    protected synchronized void setDataQualityChangedCallbackNative(Renderer.DataQualityChangedCallback callback) {
        qualityCallback = callback;
        reportedStatus = null;
        reportQuality();
    }

    @Implementation
    protected void setLastVideoFrameRenderedReceivedCallbackNative(Renderer.LastFrameRenderedReceivedCallback callback) {
        lastFrameCallback = callback;
    }

    @Implementation
    protected void setVideoDisplayDimensionsChangedCallbackNative(Renderer.VideoDisplayDimensionsChangedCallback callback) {
        dimensionsCallback = callback;
    }

    @Implementation
    protected void setFrameReadyCallbackNative(MediaStreamTrack mediaStreamTrack,
                                               Renderer.FrameReadyForProcessingCallback frameNotificationCallback) {
        if (frameNotificationCallback == null) {
            frameReadyCallbacks.remove(ShadowMediaStreamTrack.of(mediaStreamTrack));
        } else {
            frameReadyCallbacks.put(ShadowMediaStreamTrack.of(mediaStreamTrack), frameNotificationCallback);
        }
    }
}
