/*
 * End-to-end tests of the PCast API under Robolectric, with the camera, EGL and audio recording
 * shadowed. Each test starts from an initialized admin and a started PCast, gets user media, and
 * publishes and subscribes through stream tokens the admin issues. Results are checked through
 * callbacks, through captured and rendered bitmaps, and through the events list. Callbacks are
 * delivered on the main looper, so every asynchronous call is followed by idling it. Each helper
 * returns what its callback stored, so a null return is how a failure shows. Frames only enter
 * through cameraFrame, via the opened shadow camera's preview callback.
 */
package com.brameren.pcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.projection.MediaProjection;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.brameren.common.Disposable;
import com.brameren.common.RequestStatus;
import com.brameren.environment.android.AndroidContext;
import com.brameren.media.audio.android.AndroidAudioFrame;
import com.brameren.media.video.android.AndroidVideoFrame;
import com.brameren.pcast.android.AndroidLastFrameCapturedCallback;
import com.brameren.pcast.android.AndroidLastFrameRenderedCallback;
import com.brameren.pcast.android.AndroidReadAudioFrameCallback;
import com.brameren.pcast.android.AndroidReadVideoFrameCallback;
import com.brameren.standin.EnginePlatform;
import com.brameren.standin.device.ShadowDeviceCamera;
import com.brameren.standin.device.ShadowDeviceEGL14;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time, and the
     * tests assert its exact order.
     */
    private final List<String> events = new ArrayList<>();
    private PCastAdmin admin;
    private PCast pcast;

    @Before
    public void setUp() {
        AndroidContext.setContext(RuntimeEnvironment.getApplication());
        admin = PCastFactory.createPCastAdmin();
        admin.initialize();
        // The context must be set before the admin is created, and the admin initialized before it
        // can issue the token that startPCast uses.
        pcast = startPCast();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    private PCast startPCast() {
        // A one-element array lets the lambda store its result while the local stays effectively
        // final.
        final String[] token = new String[1];
        admin.issueAuthenticationToken("app", "secret", (p, status, issued) -> token[0] = issued);
        // The token callback runs on the main looper, so token[0] stays null until the looper is
        // idled.
        idle();
        final PCast started = PCastFactory.createPCast();
        started.initialize();
        started.start(token[0], (p, status, reason) -> { }, null, null);
        idle();
        return started;
    }

    private String streamToken(String id) {
        final String[] token = new String[1];
        admin.issueStreamToken("app", "secret", id, (p, status, issued) -> token[0] = issued);
        idle();
        return token[0];
    }

    /** A camera as the phone has it: its facing and mounting, preview sizes 320x240 and 640x480, continuous focus. */
    private static void addCamera(int id, int facing, int orientation) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        // The camera is opened only to set its focus modes, then released so that the code under
        // test can open it itself.
        final Camera camera = Camera.open(id);
        shadowOf(camera.getParameters()).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        camera.release();
    }

    /**
     * The camera delivers a preview frame, 40 ms after the last: in NV21, its quadrants red and green over blue and
     * yellow.
     */
    private static void cameraFrame(int id, int width, int height) {
        // NV21 is a full-size Y plane followed by interleaved V and U values at half resolution in
        // both directions, so it takes width*height*3/2 bytes; for 640x480 that is 307 200 + 153
        // 600 = 460 800 bytes.
        final byte[] nv21 = new byte[width * height * 3 / 2];
        // Each row holds Y, V and U for one quadrant, in the order top left, top right, bottom
        // left, bottom right, matching the index below.
        final byte[][] yvu = {{81, (byte) 240, 90}, {(byte) 145, 34, 54}, {41, 110, (byte) 240}, {(byte) 210, (byte) 146, 16}};
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The index starts at 0 in the top half and 2 in the bottom half, and adds 1 in
                // the right half.
                final byte[] colour = yvu[(y < height / 2 ? 0 : 2) + (x < width / 2 ? 0 : 1)];
                nv21[y * width + x] = colour[0];
                // Chroma is written only on even rows, because each V and U pair covers a 2x2
                // block.
                if (y % 2 == 0) {
                    // (x & ~1) finds the start of the pair, and (x & 1) selects V at even x and U
                    // at odd x. For example, x = 5, y = 2 writes U at width*height + width + 5.
                    nv21[width * height + y / 2 * width + (x & ~1) + (x & 1)] = colour[1 + (x & 1)];
                }
            }
        }
        // Advancing 40 ms before each frame spaces the frame times 25 to the second.
        idleFor(40);
        // The code under test must already have opened this camera; opened(id) looks up that
        // instance.
        shadowOf(ShadowDeviceCamera.opened(id)).invokePreviewCallback(nv21);
        idle();
    }

    /**
     * With a null capability the video is left unconstrained.
     */
    private static UserMediaOptions options(boolean audio, DeviceCapability capability, DeviceConstraint constraint) {
        final UserMediaOptions options = new UserMediaOptions();
        options.getAudioOptions().setEnabled(audio);
        if (capability != null) {
            options.getVideoOptions().addConstraint(capability, constraint);
        }
        return options;
    }

    private UserMediaStream userMedia(UserMediaOptions options) {
        final UserMediaStream[] media = new UserMediaStream[1];
        pcast.getUserMedia(options, (p, status, stream) -> {
            events.add("media " + status);
            media[0] = stream;
        });
        idle();
        return media[0];
    }

    private Publisher publish(String token, MediaStream media) {
        final Publisher[] publisher = new Publisher[1];
        pcast.publish(token, media, (p, status, published) -> {
            events.add("publish " + status);
            publisher[0] = published;
        });
        idle();
        return publisher[0];
    }

    private MediaStream subscribe(String token) {
        final MediaStream[] subscribed = new MediaStream[1];
        pcast.subscribe(token, (p, status, stream) -> {
            events.add("subscribe " + status);
            subscribed[0] = stream;
        });
        idle();
        return subscribed[0];
    }

    private static Bitmap lastCaptured(UserMediaStream media) {
        final Bitmap[] frame = new Bitmap[1];
        media.setLastVideoFrameCapturedReceivedCallback(new AndroidLastFrameCapturedCallback() {
            @Override
            public void onBitmapEvent(UserMediaStream stream, Bitmap bitmap) {
                frame[0] = bitmap;
            }
        });
        media.requestLastVideoFrameCaptured();
        idle();
        return frame[0];
    }

    private static Bitmap lastRendered(Renderer renderer) {
        final Bitmap[] frame = new Bitmap[1];
        renderer.setLastVideoFrameRenderedReceivedCallback(new AndroidLastFrameRenderedCallback() {
            @Override
            public void onBitmapEvent(Renderer from, Bitmap bitmap) {
                frame[0] = bitmap;
            }
        });
        renderer.requestLastVideoFrameRendered();
        idle();
        return frame[0];
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /** The colours at the middle of the bitmap's quadrants: top left, top right, bottom left, bottom right. */
    private static String quadrants(Bitmap bitmap) {
        final StringBuilder colours = new StringBuilder();
        for (int quadrant = 0; quadrant < 4; quadrant++) {
            // Samples at a quarter or three quarters of each side; on 640x480, quadrant 3 reads
            // pixel (480, 360).
            final int pixel = bitmap.getPixel(bitmap.getWidth() * (1 + quadrant % 2 * 2) / 4,
                    bitmap.getHeight() * (1 + quadrant / 2 * 2) / 4);
            // The 200 threshold allows for rounding in colour conversion. Yellow, with red and
            // green both high, is tested before red or green alone.
            final boolean red = Color.red(pixel) > 200;
            final boolean green = Color.green(pixel) > 200;
            colours.append(quadrant == 0 ? "" : " ").append(red && green ? "yellow" : red ? "red" : green ? "green"
                    : Color.blue(pixel) > 200 ? "blue" : "other");
        }
        return colours.toString();
    }

    @Test
    public void sourceDevicesAreTheHostsCamerasScreenAndMicrophone() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // A null media type lists every device, and AUDIO lists only the microphone. The back
        // camera shows as ENVIRONMENT, the front as USER, and screen and microphone follow the
        // cameras.
        pcast.enumerateSourceDevices((p, devices) -> {
            for (SourceDeviceInfo device : devices) {
                events.add(device.id + " " + device.mediaType + " " + device.facingMode);
            }
        }, null);
        pcast.enumerateSourceDevices((p, devices) -> events.add("audio: " + devices.length), MediaType.AUDIO);
        idle();

        assertEquals(List.of("camera-0 VIDEO ENVIRONMENT", "camera-1 VIDEO USER", "screen VIDEO UNDEFINED",
                "microphone AUDIO UNDEFINED", "audio: 1"), events);
    }

    @Test
    public void cameraFrameIsPublishedSubscribedAndRendered() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 0);
        final UserMediaStream media = userMedia(options(true, null, null));
        // Publishing needs a token issued for this PCast's own session id.
        final Publisher publisher = publish(streamToken(pcast.getSessionId()), media.getMediaStream());
        // This check passes only if the new stream id appears among the listed streams.
        admin.listStreams("app", "secret",
                (p, status, ids) -> events.add("listed " + Arrays.asList(ids).contains(publisher.getStreamId())));
        final MediaStream subscribed = subscribe(streamToken(publisher.getStreamId()));
        final Renderer renderer = subscribed.createRenderer();
        renderer.setVideoDisplayDimensionsChangedCallback((r, d) -> events.add("dimensions " + d.width + "x" + d.height));
        // The renderer is started before any frame arrives, so the dimensions callback fires once,
        // with the first frame.
        assertEquals(RendererStartStatus.SUCCESS, renderer.start());

        cameraFrame(0, 640, 480);

        final Bitmap rendered = lastRendered(renderer);
        assertEquals(List.of("media OK", "publish OK", "listed true", "subscribe OK", "dimensions 640x480"), events);
        // Two tracks, because audio was enabled alongside the camera video.
        assertEquals(2, subscribed.getTracks().length);
        assertEquals("red green blue yellow", quadrants(rendered));
        final int[] capturedPixels = new int[640 * 480];
        final int[] renderedPixels = new int[640 * 480];
        lastCaptured(media).getPixels(capturedPixels, 0, 640, 0, 0, 640, 480);
        rendered.getPixels(renderedPixels, 0, 640, 0, 0, 640, 480);
        // The frames match pixel for pixel, so nothing between capture and render changed any
        // pixel.
        assertTrue(Arrays.equals(capturedPixels, renderedPixels));
    }

    @Test
    public void frameReadyCallbacksReadWriteAndDropFrames() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 0);
        // The microphone hears a 1 kHz tone: each 48 kHz sample i is 10000 * sin(2 pi i / 48).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++) {
                    // i starts again at 0 on every read, so sample 12 is always 10000 * sin(pi/2)
                    // = 10000, and sample 36 is 10000 * sin(3pi/2) = -10000.
                    audioData[offsetInShorts + i] = (short) Math.round(10000 * Math.sin(2 * Math.PI * i / 48));
                }
                return sizeInShorts;
            }
        });
        final UserMediaStream media = userMedia(options(true, null, null));
        final MediaStreamTrack video = media.getMediaStream().getVideoTracks()[0];
        final Renderer renderer = media.getMediaStream().createRenderer();
        renderer.start();
        final Bitmap replacement = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // The capture callback reads the 640x480 frame and then writes the 2x2 replacement, so
        // everything downstream sees the replacement.
        media.setFrameReadyCallback(video, notification -> {
            notification.read(new AndroidReadVideoFrameCallback() {
                @Override
                public void onVideoFrameEvent(AndroidVideoFrame frame) {
                    events.add("captured " + size(frame.bitmap));
                }
            });
            notification.write(new AndroidVideoFrame(replacement));
        });
        renderer.setFrameReadyCallback(media.getMediaStream().getAudioTracks()[0], notification ->
                notification.read(new AndroidReadAudioFrameCallback() {
                    @Override
                    public void onAudioFrameEvent(AndroidAudioFrame frame) {
                        // 960 samples at 48 000 Hz make 20 ms of audio; the peak and trough checks
                        // tie the frame to the tone defined above.
                        events.add("audio " + frame.samples.length + " at " + frame.sampleRateInHz + ", peak "
                                + frame.samples[12] + ", trough " + frame.samples[36]);
                    }
                }));

        cameraFrame(0, 640, 480);
        assertSame(replacement, lastRendered(renderer));
        assertTrue(events.containsAll(List.of("captured 640x480", "audio 960 at 48000, peak 10000, trough -10000")));

        // With the capture callback removed, captured frames keep their own 640x480 size.
        media.setFrameReadyCallback(video, null);
        // The renderer now drops every video frame, so the last rendered frame stays the earlier
        // replacement.
        renderer.setFrameReadyCallback(video, FrameNotification::drop);
        cameraFrame(0, 640, 480);
        assertEquals("640x480", size(lastCaptured(media)));
        assertSame(replacement, lastRendered(renderer));
    }

    @Test
    public void stoppingThePublisherEndsTheSubscribersStream() {
        final UserMediaStream media = userMedia(options(true, null, null));
        final Publisher publisher = publish(streamToken(pcast.getSessionId()), media.getMediaStream());
        final String token = streamToken(publisher.getStreamId());
        final MediaStream subscribed = subscribe(token);
        publisher.setPublisherEndedCallback((p, reason, message) -> events.add("publisher " + reason + " " + message));
        subscribed.setStreamEndedCallback((s, reason, message) -> events.add("subscriber " + reason + " " + message));

        // The stop message "done" reaches both the publisher's and the subscriber's ended
        // callbacks.
        publisher.stop("done");
        idle();

        assertTrue(publisher.hasEnded());
        assertTrue(events.containsAll(List.of("publisher ENDED done", "subscriber ENDED done")));
        // An ended stream gives BAD_REQUEST on start, and its token then finds nothing playing.
        assertEquals(RendererStartStatus.BAD_REQUEST, subscribed.createRenderer().start());
        assertNull(subscribe(token));
        assertEquals("subscribe NO_STREAM_PLAYING", events.get(events.size() - 1));
    }

    @Test
    public void screenIsCapturedThroughScreenGrabberOnlyWithAMediaProjection() {
        // The baseline count of EGL window surfaces is used later to check that stopping capture
        // gives back the one it made.
        final int windowSurfaces = ShadowDeviceEGL14.windowSurfaceCount();
        final UserMediaOptions screen = options(false, DeviceCapability.DEVICE_ID, new DeviceConstraint("screen"));
        screen.getVideoOptions().addConstraint(DeviceCapability.FRAME_RATE, new DeviceConstraint(15));
        // Without a media projection the request still reports OK, but it logs the failure and
        // delivers no frames.
        final UserMediaStream withoutProjection = userMedia(screen);
        AndroidContext.setMediaProjection(Shadow.newInstanceOf(MediaProjection.class));
        final UserMediaStream media = userMedia(screen);
        final int[] frames = new int[2];
        withoutProjection.setFrameReadyCallback(withoutProjection.getMediaStream().getVideoTracks()[0], n -> frames[0]++);
        media.setFrameReadyCallback(media.getMediaStream().getVideoTracks()[0], n -> frames[1]++);

        // One second at 15 fps should give 15 frames; the assertion allows up to 17 for frames at
        // the edges of the second.
        idleFor(1000);

        assertEquals(List.of("media OK", "media OK"), events);
        assertTrue(EnginePlatform.logText().contains("MediaProjection not set, cannot start screen capture"));
        assertEquals(0, frames[0]);
        assertTrue("15 fps, got " + frames[1], frames[1] >= 15 && frames[1] <= 17);
        // The capture follows the display's orientation: taller than wide in portrait, and the
        // same size swapped once landscape is set.
        assertEquals("640x940", size(lastCaptured(media)));

        RuntimeEnvironment.setQualifiers("+land");
        media.getMediaStream().stop();
        idle();
        // The count is back to the baseline, so stop released the window surface the screen
        // capture had made.
        assertEquals(windowSurfaces, ShadowDeviceEGL14.windowSurfaceCount());
        final UserMediaStream landscape = userMedia(screen);
        idleFor(100);
        assertEquals("940x640", size(lastCaptured(landscape)));
    }

    @Test
    public void cameraGrabberFitsTheSizeLimitsTheFrameRateAndNeedsATwelveBitFormat() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 0);
        final Camera.Parameters parameters = Camera.open(0).getParameters();
        // Adds 1280x720 to the two preview sizes the camera already has, so the portrait request
        // for 720x1280 is met by the landscape 1280x720 preview.
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        final UserMediaOptions portrait = options(false, DeviceCapability.WIDTH, new DeviceConstraint(720));
        portrait.getVideoOptions().addConstraint(DeviceCapability.HEIGHT, new DeviceConstraint(1280));
        final UserMediaStream media = userMedia(portrait);
        final int[] frames = new int[1];
        media.setFrameReadyCallback(media.getMediaStream().getVideoTracks()[0], n -> frames[0]++);

        // Of these three preview frames only the first reaches the callback. The second comes with
        // no clock advance after the first, and the third is 640x480 rather than 1280x720.
        cameraFrame(0, 1280, 720);
        shadowOf(ShadowDeviceCamera.opened(0)).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
        cameraFrame(0, 640, 480);
        idle();

        assertEquals(1, frames[0]);
        assertEquals("1280x720", size(lastCaptured(media)));
        media.getMediaStream().stop();
        // With jpeg as the only preview format, no 12-bit format such as NV21 is left, so
        // getUserMedia fails and the camera is released.
        parameters.set("preview-format-values", "jpeg");
        assertNull(userMedia(portrait));
        assertTrue(shadowOf(ShadowDeviceCamera.opened(0)).isReleased());

        // No camera faces the user: capture starts nothing, and stops without fault.
        final int logStart = EnginePlatform.logText().length();
        userMedia(options(false, DeviceCapability.FACING_MODE, new DeviceConstraint(FacingMode.USER)))
                .getMediaStream().stop();
        idle();
        assertFalse(EnginePlatform.logText().substring(logStart).contains("Caught exception in stop()"));
        assertEquals(List.of("media OK", "media FAILED", "media OK"), events);
    }

    @Test
    public void cameraFramesAreTurnedUprightForTheDisplay() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        final List<String> frames = new ArrayList<>();
        // Two rotations times two cameras give four entries, in loop order.
        for (int rotation : new int[] {Surface.ROTATION_0, Surface.ROTATION_90}) {
            shadowOf(((WindowManager) RuntimeEnvironment.getApplication().getSystemService("window"))
                    .getDefaultDisplay()).setRotation(rotation);
            for (int id = 0; id < 2; id++) {
                final UserMediaStream media = userMedia(options(false, DeviceCapability.DEVICE_ID,
                        new DeviceConstraint("camera-" + id)));
                cameraFrame(id, 640, 480);
                final Bitmap frame = lastCaptured(media);
                frames.add(size(frame) + " " + quadrants(frame));
                media.getMediaStream().stop();
            }
        }

        // At ROTATION_0 the back camera's sensor top comes out on the right, the front camera's on the left.
        assertEquals(List.of("480x640 blue red yellow green", "480x640 green yellow red blue",
                "640x480 red green blue yellow", "640x480 red green blue yellow"), frames);
    }

    @Test
    public void deviceConstraintsPickTheDeviceAndApplyOptionsRestartsCapture() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 0);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 0);
        final DeviceConstraint facing = new DeviceConstraint(FacingMode.ENVIRONMENT);
        // update replaces ENVIRONMENT with USER, so the front camera, id 1, is the one opened.
        facing.update(FacingMode.USER);
        final UserMediaStream media = userMedia(options(false, DeviceCapability.FACING_MODE, facing));
        final Camera front = ShadowDeviceCamera.opened(1);
        assertTrue(shadowOf(front).isPreviewing());

        final UserMediaOptions back = options(false, DeviceCapability.DEVICE_ID, new DeviceConstraint("camera-0"));
        back.getVideoOptions().addConstraint(DeviceCapability.WIDTH, new DeviceConstraint(320));
        back.getVideoOptions().addConstraint(DeviceCapability.HEIGHT, new DeviceConstraint(240));
        // Applying new options moves capture to camera-0 at 320x240 and releases the front camera.
        media.applyOptions(back);
        idle();
        cameraFrame(0, 320, 240);

        assertTrue(shadowOf(front).isReleased());
        assertEquals("320x240", size(lastCaptured(media)));
        // An unknown device id and a non-numeric width both make the request fail.
        assertNull(userMedia(options(false, DeviceCapability.DEVICE_ID, new DeviceConstraint("camera-9"))));
        assertNull(userMedia(options(false, DeviceCapability.WIDTH, new DeviceConstraint("wide"))));
        assertEquals(List.of("media OK", "media FAILED", "media FAILED"), events);
    }

    @Test
    public void rendererStartNeedsASurfaceAndStartsOnce() {
        final Renderer renderer = userMedia(options(true, null, null)).getMediaStream().createRenderer(new RendererOptions());

        // A null surface and a surface with a null holder are both refused. A second start while
        // running gives INVALID_STATE, and a start after stop succeeds again.
        assertEquals(RendererStartStatus.BAD_REQUEST, renderer.start(null));
        assertEquals(RendererStartStatus.BAD_REQUEST, renderer.start(new VideoRenderSurface(null)));
        final SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        assertEquals(RendererStartStatus.SUCCESS, renderer.start(new VideoRenderSurface(view.getHolder())));
        assertEquals(RendererStartStatus.INVALID_STATE, renderer.start());
        renderer.stop();
        assertEquals(RendererStartStatus.SUCCESS, renderer.start());
    }

    @Test
    public void publishAndSubscribeNeedTokensThatGrantThem() {
        final MediaStream media = userMedia(options(true, null, null)).getMediaStream();
        final PCast other = startPCast();

        // A token issued for another session's id is refused as UNAUTHORIZED, and a
        // never-published stream id finds nothing playing.
        assertNull(publish(streamToken(other.getSessionId()), media));
        assertNull(subscribe(streamToken("stream-unknown")));
        // Once stopped, that PCast reports NOT_STARTED on publish.
        other.stop();
        idle();
        other.publish(streamToken(other.getSessionId()), media, (p, status, publisher) -> events.add("other " + status));
        idle();

        assertEquals(List.of("media OK", "publish UNAUTHORIZED", "subscribe NO_STREAM_PLAYING", "other NOT_STARTED"),
                events);
    }

    @Test
    public void dataQualityFollowsEnabledTracksAndBandwidth() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 0);
        final UserMediaStream media = userMedia(options(true, null, null));
        final Publisher publisher = publish(streamToken(pcast.getSessionId()), media.getMediaStream());
        final Renderer renderer = subscribe(streamToken(publisher.getStreamId())).createRenderer();
        renderer.start();
        publisher.setDataQualityChangedCallback((p, status, reason) -> events.add("publisher " + status + " " + reason));
        renderer.setDataQualityChangedCallback((r, status, reason) -> events.add("renderer " + status));
        idle();

        // With video disabled no frame is rendered, and both sides report AUDIO_ONLY until video
        // is enabled again.
        media.getMediaStream().getVideoTracks()[0].setEnabled(false);
        cameraFrame(0, 640, 480);
        assertNull(lastRendered(renderer));
        media.getMediaStream().getVideoTracks()[0].setEnabled(true);
        // The 50 000 limit drops the publisher to AUDIO_ONLY for UPLOAD_LIMITED, reported on the
        // publisher only; disposing the limit restores ALL.
        final Disposable limit = publisher.limitBandwidth(50000);
        idle();
        limit.dispose();
        idle();

        assertEquals(List.of("media OK", "publish OK", "subscribe OK", "publisher ALL NONE", "renderer ALL",
                "publisher AUDIO_ONLY NONE", "renderer AUDIO_ONLY", "publisher ALL NONE", "renderer ALL",
                "publisher AUDIO_ONLY UPLOAD_LIMITED", "publisher ALL NONE"), events);
    }
}
