/*
 * Engine stand-in for PCastExpress: the express layer composed, as the engine composes it, of a PCast and its user
 * media, publishers, subscriptions and renderers, through their public calls. The PCast starts with the options'
 * authentication token, or with one the platform issues for the authentication data (the app's own backend is not
 * rebuilt: the token is for the application that the data names); publishing and subscribing wait until it is
 * online. Stream tokens that the options do not give are issued as the backend would: for this session to publish,
 * for the stream to watch it. User media that the express got for a publish (not the options' own) stops when that
 * stream ends or the publish fails. A subscribe renders without a surface unless the options set a surface or no
 * renderer. A remote publish is a live stream whose source is the stream URI (subscribers' renderers play it through
 * PlayerRenderDevice).
 */
package com.brameren.express;

import android.os.Handler;
import android.os.Looper;

import com.brameren.common.RequestStatus;
import com.brameren.common.ShadowOptionalAction;
import com.brameren.pcast.MediaStream;
import com.brameren.pcast.MediaStreamTrack;
import com.brameren.pcast.PCast;
import com.brameren.pcast.PCastFactory;
import com.brameren.pcast.PCastInitializeOptions;
import com.brameren.pcast.Renderer;
import com.brameren.pcast.RendererOptions;
import com.brameren.pcast.ShadowPCast;
import com.brameren.pcast.StreamEndedReason;
import com.brameren.pcast.UserMediaOptions;
import com.brameren.pcast.UserMediaStream;
import com.brameren.pcast.VideoRenderSurface;
import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

@Implements(PCastExpress.class)
public class ShadowPCastExpress {
    /**
     * A renderer started without a surface: a subscribe's when no renderer is set, and what the preview and channel
     * renderer setters without a surface keep (the subscribe builders' withRenderer() keeps null: no renderer).
     */
    static final Object DEFAULT_RENDERER = "default-renderer";

    private PCast pcast;
    private PCastExpressOptions.UnrecoverableErrorCallback errorCallback;
    private final List<Runnable> waitingForOnline = new ArrayList<>();

    static PCastExpress create(PCastExpressOptions options, PCast pcast) {
        final PCastExpress express = EnginePlatform.create(PCastExpress.class);
        final ShadowPCastExpress shadow = (ShadowPCastExpress) Shadow.extract(express);
        final Map<String, Object> values = ExpressBuilder.values(options);
        shadow.errorCallback = (PCastExpressOptions.UnrecoverableErrorCallback) values.get("unrecoverableErrorCallback");
        shadow.pcast = pcast != null ? pcast : PCastFactory.createPCast((String) values.get("pCastUri"));
        if (ShadowPCast.of(shadow.pcast).session() == null) {
            shadow.start(values);
        }
        return express;
    }

    private void start(Map<String, Object> values) {
        String token = (String) values.get("authenticationToken");
        if (token == null && values.get("authenticationData") != null) {
            token = EnginePlatform.issue(new EnginePlatform.Token(EnginePlatform.Token.Kind.AUTHENTICATION,
                    (String) values.get("authenticationData"), null, null, null));
        }
        if (token == null) {
            failed(RequestStatus.BAD_REQUEST, "no authentication token or data");
            return;
        }
        pcast.initialize((PCastInitializeOptions) values.get("pCastInitializationOptions"));
        pcast.start(token, (p, status, description) -> {
            if (status != RequestStatus.OK) {
                failed(status, description);
            }
        }, p -> online(), null);
    }

    private void failed(final RequestStatus status, final String description) {
        EnginePlatform.log("ERROR", "PCastExpress: " + status + " " + description);
        synchronized (this) {
            waitingForOnline.clear();
        }
        final PCastExpressOptions.UnrecoverableErrorCallback callback = errorCallback;
        if (callback != null) {
            EnginePlatform.post(() -> callback.onEvent(status, description));
        }
    }

    /** Runs the action on the main looper once the PCast is online. */
    private void whenOnline(Runnable action) {
        synchronized (this) {
            if (!ShadowPCast.of(pcast).isOnline()) {
                waitingForOnline.add(action);
                return;
            }
        }
        EnginePlatform.post(action);
    }

    private void online() {
        final List<Runnable> ready;
        synchronized (this) {
            ready = new ArrayList<>(waitingForOnline);
            waitingForOnline.clear();
        }
        for (Runnable action : ready) {
            action.run();
        }
    }

    private EnginePlatform.Session session() {
        return ShadowPCast.of(pcast).session();
    }

    /** The options' stream token, or one issued for the ID (this session's to publish, a stream's to watch it). */
    private String streamToken(Map<String, Object> values, String id) {
        return values.get("streamToken") != null || id == null ? (String) values.get("streamToken")
                : EnginePlatform.issue(new EnginePlatform.Token(EnginePlatform.Token.Kind.STREAM,
                session().applicationId, id, null, null));
    }

    /** A renderer of the media started on the surface, or without one for DEFAULT_RENDERER. */
    private static Renderer render(MediaStream media, Object options, Object surface) {
        final Renderer renderer = options == null ? media.createRenderer() : media.createRenderer((RendererOptions) options);
        if (surface == DEFAULT_RENDERER) {
            renderer.start();
        } else {
            renderer.start((VideoRenderSurface) surface);
        }
        return renderer;
    }

    /** Keeps the publish options' connect options (and a remote stream's preroll and frame-rate constraints) with the stream. */
    private static void keep(EnginePlatform.LiveStream live, Map<String, Object> values) {
        for (String key : new String[] {"connectOptions", "prerollSkipDuration", "maximumFrameRateConstraint",
                "exactFrameRateConstraint"}) {
            EnginePlatform.values(live).put(key, values.get(key));
        }
    }

    @Implementation
    protected void getUserMediaNative(final UserMediaOptions options, final PCastExpress.GetUserMediaCallback callback) {
        EnginePlatform.post(() -> pcast.getUserMedia(options, (p, status, stream) -> callback.onEvent(status, stream)));
    }

    @Implementation
    protected void publishNative(PublishOptions options, final PCastExpress.PublishCallback callback) {
        publish(ExpressBuilder.values(options), (status, publisher, renderer) -> callback.onEvent(status, publisher), false);
    }

    @Implementation
    protected void publishNative(PublishOptions options, PCastExpress.PublishWithPreviewCallback callback) {
        publish(ExpressBuilder.values(options), callback, true);
    }

    /** Publishes the options' user media, or user media got with their constraints; a retry does it again. */
    private void publish(final Map<String, Object> values, final PCastExpress.PublishWithPreviewCallback done,
                         final boolean preview) {
        whenOnline(() -> {
            if (values.get("userMedia") != null) {
                publish(values, (UserMediaStream) values.get("userMedia"), done, preview);
                return;
            }
            pcast.getUserMedia((UserMediaOptions) values.get("mediaConstraints"), (p, status, stream) -> {
                if (status != RequestStatus.OK) {
                    done.onEvent(status, null, null);
                    return;
                }
                publish(values, stream, done, preview);
            });
        });
    }

    private void publish(final Map<String, Object> values, UserMediaStream userMedia,
                         final PCastExpress.PublishWithPreviewCallback done, final boolean preview) {
        final MediaStream media = userMedia.getMediaStream();
        ShadowPCast.of(pcast).publish(streamToken(values, session().id), media, (String[]) values.get("tags"),
                (String[]) values.get("capabilities"), (p, status, publisher) -> {
                    if (status != RequestStatus.OK) {
                        if (values.get("userMedia") == null) {
                            media.stop();
                        }
                        done.onEvent(status, null, null);
                        return;
                    }
                    final EnginePlatform.LiveStream live = EnginePlatform.liveStream(publisher.getStreamId());
                    keep(live, values);
                    if (values.get("userMedia") == null) {
                        synchronized (EnginePlatform.class) {
                            live.onEnded.add((reason, detail) -> media.stop());
                        }
                    }
                    final Monitor monitor = Monitor.start(values, () -> publish(values, done, preview), media,
                            detail -> EnginePlatform.endStream(live, StreamEndedReason.FAILED, detail));
                    done.onEvent(status, ShadowExpressPublisher.create(publisher, media, live, monitor),
                            preview ? render(media, values.get("previewRendererOptions"),
                                    values.get("previewRenderer") == null ? DEFAULT_RENDERER : values.get("previewRenderer")) : null);
                });
    }

    @Implementation
    protected void publishRemoteNative(PublishRemoteOptions options, PCastExpress.PublishCallback callback) {
        publishRemote(ExpressBuilder.values(options), callback);
    }

    /**
     * A live stream of this session whose source is the stream URI, with a stream token for this session; it ends with
     * the session.
     */
    private void publishRemote(final Map<String, Object> values, final PCastExpress.PublishCallback callback) {
        whenOnline(() -> {
            final EnginePlatform.Session session = session();
            final EnginePlatform.Token token = EnginePlatform.read(streamToken(values, session.id));
            if (values.get("streamUri") == null) {
                callback.onEvent(RequestStatus.BAD_REQUEST, null);
                return;
            }
            if (token == null || token.kind != EnginePlatform.Token.Kind.STREAM || !session.id.equals(token.id)) {
                callback.onEvent(RequestStatus.UNAUTHORIZED, null);
                return;
            }
            final EnginePlatform.LiveStream live = EnginePlatform.addStream(session, (String[]) values.get("tags"),
                    (String[]) values.get("capabilities"), values.get("streamUri"));
            keep(live, values);
            synchronized (EnginePlatform.class) {
                session.onEnded.add(() -> EnginePlatform.endStream(live, StreamEndedReason.ENDED, "session ended"));
            }
            final Monitor monitor = Monitor.start(values, () -> publishRemote(values, callback), null,
                    detail -> EnginePlatform.endStream(live, StreamEndedReason.FAILED, detail));
            callback.onEvent(RequestStatus.OK, ShadowExpressPublisher.create(null, null, live, monitor));
        });
    }

    @Implementation
    protected void subscribeNative(SubscribeOptions options, PCastExpress.SubscribeCallback callback) {
        subscribe(ExpressBuilder.values(options), callback);
    }

    /** Subscribes with the options' stream token or one for the stream ID; a retry subscribes again. */
    private void subscribe(final Map<String, Object> values, final PCastExpress.SubscribeCallback callback) {
        whenOnline(() -> {
            final String token = streamToken(values, (String) values.get("streamId"));
            pcast.subscribe(token, (p, status, media) -> {
                if (status != RequestStatus.OK) {
                    callback.onEvent(status, null, null);
                    return;
                }
                final EnginePlatform.LiveStream live = EnginePlatform.liveStream(EnginePlatform.read(token).id);
                final Monitor monitor = Monitor.start(values, () -> subscribe(values, callback),
                        live != null && live.source instanceof MediaStream ? media : null, detail -> media.stop());
                if (monitor != null) {
                    media.setStreamEndedCallback((stream, reason, detail) -> monitor.ended(reason, detail));
                }
                final Object surface = values.containsKey("renderer") ? values.get("renderer") : DEFAULT_RENDERER;
                callback.onEvent(status, ShadowExpressSubscriber.create(media, monitor),
                        surface == null ? null : render(media, values.get("rendererOptions"), surface));
            });
        });
    }

    @Implementation
    protected void waitForOnlineNative(PCastExpress.WaitForOnlineCallback callback) {
        whenOnline(callback::onEvent);
    }

    @Implementation
    protected PCast getPCastNative() {
        return pcast;
    }

    /**
     * The monitor of a published or subscribed stream that the options ask for (withMonitor). Without monitor options
     * it can't be set up, nor can frame-rate monitoring without local media to count (SetupFailedCallback with
     * BAD_REQUEST). The stream's end reaches the StreamEndedCallback once, with the reason, the detail and an
     * OptionalAction that publishes or subscribes again. With frame-rate monitoring a renderer of the monitor's own
     * counts the stream's video frames; a rate under the threshold at the threshold count of checks in a row ends the
     * stream FAILED.
     */
    static final class Monitor {
        private final MonitorOptions.StreamEndedCallback streamEndedCallback;
        private final Runnable retry;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean over;
        private Renderer counter;
        private int frames;
        private int lowChecks;

        private Monitor(MonitorOptions.StreamEndedCallback streamEndedCallback, Runnable retry) {
            this.streamEndedCallback = streamEndedCallback;
            this.retry = retry;
        }

        /** The options' monitor of the stream (media: the local media to count frames of, or null), or null. */
        static Monitor start(Map<String, Object> values, Runnable retry, MediaStream media, Consumer<String> endFailed) {
            final Object[] given = (Object[]) values.get("monitor");
            if (given == null) {
                return null;
            }
            final Map<String, Object> options = ExpressBuilder.values(given[2]);
            final boolean frameRate = Boolean.TRUE.equals(options.get("monitorFrameRate"));
            final long interval = options.get("monitoringInterval") == null ? 1000 : (Long) options.get("monitoringInterval");
            if (given[2] == null || (frameRate && (media == null || interval <= 0))) {
                final MonitorOptions.SetupFailedCallback setupFailed = (MonitorOptions.SetupFailedCallback) given[0];
                EnginePlatform.post(() -> setupFailed.onEvent(RequestStatus.BAD_REQUEST));
                return null;
            }
            final Monitor monitor = new Monitor((MonitorOptions.StreamEndedCallback) given[1], retry);
            if (frameRate) {
                final double threshold = options.get("frameRateThreshold") == null ? 10 : (Double) options.get("frameRateThreshold");
                final int count = options.get("conditionCountForNotificationThreshold") == null ? 3
                        : (Integer) options.get("conditionCountForNotificationThreshold");
                monitor.countFrames(media, interval, threshold, count, endFailed);
            }
            return monitor;
        }

        private void countFrames(MediaStream media, final long interval, final double threshold, final int count,
                                 final Consumer<String> endFailed) {
            counter = media.createRenderer();
            counter.start();
            for (MediaStreamTrack track : media.getVideoTracks()) {
                counter.setFrameReadyCallback(track, notification -> {
                    synchronized (Monitor.this) {
                        frames++;
                    }
                });
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final double rate;
                    synchronized (Monitor.this) {
                        if (over) {
                            return;
                        }
                        rate = frames * 1000.0 / interval;
                        frames = 0;
                        lowChecks = rate < threshold ? lowChecks + 1 : 0;
                    }
                    if (lowChecks < count) {
                        handler.postDelayed(this, interval);
                        return;
                    }
                    final String detail = "frame rate " + rate + " under " + threshold + " for " + count + " checks";
                    ended(StreamEndedReason.FAILED, detail);
                    endFailed.accept(detail);
                }
            }, interval);
        }

        /** The stream ended: the callback hears it, unless the monitor is over. */
        void ended(final StreamEndedReason reason, final String detail) {
            if (!cancel()) {
                return;
            }
            EnginePlatform.post(() -> streamEndedCallback.onEvent(reason, detail, ShadowOptionalAction.create(retry)));
        }

        /** Ends the monitor (the app stopped the stream); false when it was over already. */
        boolean cancel() {
            final Renderer renderer;
            synchronized (this) {
                if (over) {
                    return false;
                }
                over = true;
                renderer = counter;
            }
            if (renderer != null) {
                renderer.stop();
            }
            return true;
        }
    }
}
