/*
 * Drives PCastExpress through publishing, subscribing, rendering, remote publishing, frame-rate
 * monitoring, startup authentication and argument checks on Robolectric. Every test begins with a
 * fresh express built from an issued token. Callbacks append readable strings to events and
 * collect publishers, subscribers and renderers in arrival order. Assertions compare those lists
 * after the main looper is idled. Because the lists are filled by callbacks, their indexes match
 * the order of the calls only once idle has run.
 */
package com.brameren.express;

import static com.brameren.express.ExpressHost.idle;
import static com.brameren.express.ExpressHost.idleFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceView;

import com.brameren.common.OptionalAction;
import com.brameren.common.RequestStatus;
import com.brameren.media.android.DashTestServer;
import com.brameren.media.video.AspectRatioMode;
import com.brameren.pcast.DataQualityStatus;
import com.brameren.pcast.PCastAdmin;
import com.brameren.pcast.PCastFactory;
import com.brameren.pcast.Renderer;
import com.brameren.pcast.RendererOptions;
import com.brameren.pcast.VideoRenderSurface;
import com.brameren.standin.device.ShadowDeviceCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PCastExpressTest {
    /**
     * Callbacks record a kind and a status here, and tests compare the whole list, so both the
     * order and the count are checked.
     */
    private final List<String> events = new ArrayList<>();
    private final List<ExpressPublisher> publishers = new ArrayList<>();
    private final List<ExpressSubscriber> subscribers = new ArrayList<>();
    private final List<Renderer> renderers = new ArrayList<>();
    /**
     * Recreated for every test, after ExpressHost.setUp has installed the context and the camera.
     */
    private PCastExpress express;

    @Before
    public void setUp() {
        ExpressHost.setUp();
        express = PCastExpressFactory.createPCastExpress(ExpressHost.options(ExpressHost.authenticationToken()));
        // Idles once so that work queued while creating the express has run before each test body
        // starts.
        idle();
    }

    /**
     * Used as the publish callback. A failed publish still adds its publisher, which may be null,
     * so indexes stay aligned with the calls.
     */
    private void published(RequestStatus status, ExpressPublisher publisher) {
        events.add("publish " + status);
        publishers.add(publisher);
    }

    private void subscribed(RequestStatus status, ExpressSubscriber subscriber, Renderer renderer) {
        events.add("subscribe " + status);
        subscribers.add(subscriber);
        renderers.add(renderer);
    }

    /**
     * Returns a one-slot holder that the renderer's quality callback keeps overwriting. Reading
     * quality[0] later gives the latest status, or null if none has arrived.
     */
    private DataQualityStatus[] quality(Renderer renderer) {
        final DataQualityStatus[] quality = new DataQualityStatus[1];
        renderer.setDataQualityChangedCallback((r, status, reason) -> quality[0] = status);
        return quality;
    }

    @Test
    public void publishesUserMediaThenSubscribesAndRendersIt() {
        final Renderer[] preview = new Renderer[1];
        // Tags the stream with show so the admin listing below can find it, and asks for a preview
        // renderer, which arrives as the callback's third argument.
        express.publish(ExpressHost.publishOptions().withTags(new String[] {"show"}).withPreviewRenderer().buildPublishOptions(),
                (status, publisher, renderer) -> {
                    published(status, publisher);
                    preview[0] = renderer;
                });
        idle();
        final ExpressPublisher publisher = publishers.get(0);
        final String[] listed = new String[1];
        final PCastAdmin admin = PCastFactory.createPCastAdmin();
        // Queries streams by the show tag; with one stream published, the comma-joined result is
        // just that stream's id.
        admin.listStreams("app", "secret", (p, status, streams) -> listed[0] = String.join(",", streams), "show", 10);

        // Two subscriptions to the same stream. The first, with no renderer option, receives a
        // renderer. The second, built with withRenderer(), gets null, as assertNull on
        // renderers.get(1) checks.
        express.subscribe(PCastExpressFactory.createSubscribeOptionsBuilder().withStreamId(publisher.getStreamId())
                .buildSubscribeOptions(), this::subscribed);
        express.subscribe(PCastExpressFactory.createSubscribeOptionsBuilder().withStreamId(publisher.getStreamId())
                .withRenderer().buildSubscribeOptions(), this::subscribed);
        idle();
        // Quality callbacks are attached after the subscribes have completed, and the following
        // idle delivers the first status to them.
        final DataQualityStatus[] rendered = quality(renderers.get(0));
        final DataQualityStatus[] previewed = quality(preview[0]);
        idle();

        assertEquals(Arrays.asList("publish OK", "subscribe OK", "subscribe OK"), events);
        assertNull(renderers.get(1));
        assertEquals(publisher.getStreamId(), listed[0]);
        assertEquals(1, subscribers.get(0).getVideoTracks().length);
        assertEquals(DataQualityStatus.ALL, rendered[0]);
        assertEquals(DataQualityStatus.ALL, previewed[0]);

        // With video disabled on the publisher, the subscriber's renderer drops to AUDIO_ONLY.
        publisher.disableVideo();
        idle();
        assertEquals(DataQualityStatus.AUDIO_ONLY, rendered[0]);

        // The camera opened for publishing stays held until the publisher stops. Stopping releases
        // it and drops the rendered quality to NO_DATA.
        final Camera camera = ShadowDeviceCamera.opened(0);
        assertFalse(shadowOf(camera).isReleased());
        publisher.stop();
        idle();
        assertTrue(publisher.hasEnded());
        assertEquals(DataQualityStatus.NO_DATA, rendered[0]);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void remoteStreamIsPlayedFromItsUriThroughPlayerRenderDevice() throws Exception {
        final DashTestServer server = new DashTestServer();
        try {
            // Publishes the test server's DASH manifest as a remote stream, with no license URL
            // given.
            express.publishRemote(PCastExpressFactory.createPublishRemoteOptionsBuilder()
                    .withStreamUri(server.serveLiveStream(null)).withPrerollSkipDuration(500).buildPublishRemoteOptions(),
                    this::published);
            idle();
            // FILL aspect mode and a SurfaceView-backed surface make this subscription render onto
            // a real surface holder.
            final RendererOptions rendererOptions = new RendererOptions();
            rendererOptions.aspectRatioMode = AspectRatioMode.FILL;
            express.subscribe(PCastExpressFactory.createSubscribeOptionsBuilder()
                    .withStreamId(publishers.get(0).getStreamId()).withRendererOptions(rendererOptions)
                    .withRenderer(new VideoRenderSurface(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder()))
                    .buildSubscribeOptions(), this::subscribed);
            idle();
            final DataQualityStatus[] rendered = quality(renderers.get(0));

            // Playback runs on other threads, so this polls for up to ten seconds, idling the main
            // looper, until the renderer reports ALL.
            DashTestServer.waitUntil(() -> rendered[0] == DataQualityStatus.ALL, true);
            assertEquals(Arrays.asList("publish OK", "subscribe OK"), events);
            // Reaching ALL has fetched the first media segment exactly once.
            assertEquals(1, server.hits(DashTestServer.SEGMENT_PATH));

            // Second phase: stop the first render path, then publish a manifest path for which the
            // server answers 404.
            renderers.get(0).stop();
            subscribers.get(0).stop();
            express.publishRemote(PCastExpressFactory.createPublishRemoteOptionsBuilder()
                    .withStreamUri(server.base + "/unserved.mpd").buildPublishRemoteOptions(), this::published);
            idle();
            final List<DataQualityStatus> served = new ArrayList<>();
            final List<DataQualityStatus> unserved = new ArrayList<>();
            publishers.get(0).setDataQualityChangedCallback((p, status, reason) -> served.add(status));
            publishers.get(1).setDataQualityChangedCallback((p, status, reason) -> unserved.add(status));
            // Before playing, the served publisher first reports NO_DATA, then ALL.
            DashTestServer.waitUntil(() -> served.contains(DataQualityStatus.ALL), true);
            publishers.get(0).stop();
            publishers.get(1).stop();
            // 3000 ms of looper time lets both stopped publishers report their final status. The
            // unserved stream reports NO_DATA once and never ALL.
            idleFor(3000);
            assertEquals(Arrays.asList(DataQualityStatus.NO_DATA, DataQualityStatus.ALL, DataQualityStatus.NO_DATA), served);
            assertEquals(Arrays.asList(DataQualityStatus.NO_DATA), unserved);
        } finally {
            server.close();
        }
    }

    @Test
    public void monitorReportsTheStreamEndedByLowFrameRateAndItsRetryPublishesAgain() {
        // Frame-rate monitor with threshold 5, checked every 100 ms, notifying once the condition
        // has been counted 3 times. After 200 ms only two checks have run, so nothing is reported;
        // the third, at 300 ms, ends the stream with FAILED.
        final List<OptionalAction> retries = new ArrayList<>();
        final MonitorOptions monitor = PCastExpressFactory.createMonitorOptionsBuilder().withMonitorFrameRate(true)
                .withFrameRateThreshold(5).withMonitoringInterval(100).withConditionCountForNotificationThreshold(3)
                .buildMonitorOptions();
        express.publish(ExpressHost.publishOptions().withMonitor(status -> events.add("setup failed " + status),
                (reason, description, retry) -> {
                    events.add("ended " + reason);
                    retries.add(retry);
                }, monitor).buildPublishOptions(), this::published);
        idle();
        idleFor(200);
        assertEquals(Arrays.asList("publish OK"), events);

        idleFor(100);
        assertEquals(Arrays.asList("publish OK", "ended FAILED"), events);
        assertTrue(publishers.get(0).hasEnded());
        assertTrue(shadowOf(ShadowDeviceCamera.opened(0)).isReleased());

        // Performing the retry publishes again and hands a second publisher, with a new stream id,
        // to the same publish callback.
        retries.get(0).perform();
        idle();
        assertEquals(Arrays.asList("publish OK", "ended FAILED", "publish OK"), events);
        assertNotEquals(publishers.get(0).getStreamId(), publishers.get(1).getStreamId());
        assertFalse(publishers.get(1).hasEnded());
    }

    @Test
    public void expressStartsWithTheTokenOrOneForTheAuthenticationDataElseReportsAnUnrecoverableError() {
        final List<String> errors = new ArrayList<>();
        // This builder has a callback but no token or data; it is reused below with a refused
        // token added.
        final PCastExpressOptionsBuilder withCallback = PCastExpressFactory.createPCastExpressOptionsBuilder()
                .withUnrecoverableErrorCallback((status, description) -> errors.add(status + " " + description));
        // Built with authentication data only, and with no token, it still reaches online and gets
        // a session id.
        final PCastExpress withData = PCastExpressFactory.createPCastExpress(PCastExpressFactory
                .createPCastExpressOptionsBuilder().withAuthenticationData("app").buildPCastExpressOptions());
        withData.waitForOnline(() -> events.add("online"));

        // With neither token nor data the callback receives BAD_REQUEST, and the refused token
        // yields UNAUTHORIZED. Both arrive only after idle.
        PCastExpressFactory.createPCastExpress(withCallback.buildPCastExpressOptions());
        PCastExpressFactory.createPCastExpress(withCallback.withAuthenticationToken("DIGEST:refused").buildPCastExpressOptions());
        idle();

        assertEquals(Arrays.asList("online"), events);
        assertNotNull(withData.getPCast().getSessionId());
        assertEquals(Arrays.asList("BAD_REQUEST no authentication token or data", "UNAUTHORIZED unauthorized"), errors);
    }

    @Test
    public void nullCallbacksThrowAndMissingOptionsAreBadRequests() throws Exception {
        // Each call passes a null callback or null required argument and must throw
        // IllegalArgumentException synchronously.
        final List<Runnable> nullCallbacks = Arrays.asList(
                () -> express.waitForOnline(null),
                () -> express.subscribe(null, null),
                () -> express.publish(null, (PCastExpress.PublishCallback) null),
                () -> ExpressHost.publishOptions().withMonitor(null, (reason, description, retry) -> { }, null),
                () -> RoomExpressFactory.createRoomExpress(null, express).joinRoom(null, (status, service) -> { }, null));
        for (Runnable call : nullCallbacks) {
            try {
                call.run();
                fail("a null callback throws");
            } catch (IllegalArgumentException expected) {
            }
        }
        final RoomExpress roomExpress = RoomExpressFactory.createRoomExpress(null, express);
        final ChannelExpress channelExpress = ChannelExpressFactory.createChannelExpress(null, roomExpress);
        // Null options to createRoom and publishToChannel report BAD_REQUEST through the callback
        // at once, before any idle.
        roomExpress.createRoom(null, (status, room) -> events.add("room " + status));
        channelExpress.publishToChannel(null, (status, publisher, renderer) -> events.add("channel " + status));
        assertEquals(Arrays.asList("room BAD_REQUEST", "channel BAD_REQUEST"), events);

        // These failures arrive through the callbacks: null options, remote options without a
        // stream URI, and a subscribe without a stream id all give BAD_REQUEST. An unknown stream
        // id gives NO_STREAM_PLAYING.
        express.publish(null, this::published);
        express.publishRemote(PCastExpressFactory.createPublishRemoteOptionsBuilder().buildPublishRemoteOptions(),
                this::published);
        express.subscribe(PCastExpressFactory.createSubscribeOptionsBuilder().withRenderer().buildSubscribeOptions(),
                this::subscribed);
        express.subscribe(PCastExpressFactory.createSubscribeOptionsBuilder().withStreamId("stream-gone")
                .buildSubscribeOptions(), this::subscribed);
        idle();
        // With null monitor options the publish still succeeds, then the first monitor callback
        // reports a setup failure with BAD_REQUEST.
        express.publish(ExpressHost.publishOptions().withMonitor(status -> events.add("setup failed " + status),
                (reason, description, retry) -> { }, null).buildPublishOptions(), this::published);
        idle();

        assertEquals(Arrays.asList("room BAD_REQUEST", "channel BAD_REQUEST", "publish BAD_REQUEST", "publish BAD_REQUEST",
                "subscribe BAD_REQUEST", "subscribe NO_STREAM_PLAYING", "publish OK", "setup failed BAD_REQUEST"), events);
        // The two failed publishes handed null publishers to the callback.
        assertArrayEquals(new Object[] {null, null}, publishers.subList(0, 2).toArray());
        // After close, getPCast throws IllegalStateException.
        express.close();
        try {
            express.getPCast();
            fail("a closed express throws");
        } catch (IllegalStateException expected) {
        }
    }
}
