/*
 * Runs one app session inside Robolectric, start to finish: it registers a camera, gets a token,
 * brings PCast Express online, publishes the camera, subscribes to that stream, reads the last
 * rendered frame's size, then creates and joins a room and chats before stopping. Every SDK call
 * reports back through a callback on the main looper, so runLooper follows each call, and later
 * steps read what earlier callbacks stored. The order is fixed: the token comes before the
 * express, publish before subscribe, and subscribe before the last-frame request.
 */
package com.brameren.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;

import com.brameren.chat.ChatMessage;
import com.brameren.chat.RoomChatService;
import com.brameren.chat.RoomChatServiceFactory;
import com.brameren.environment.android.AndroidContext;
import com.brameren.express.ExpressPublisher;
import com.brameren.express.PCastExpress;
import com.brameren.express.PCastExpressFactory;
import com.brameren.pcast.PCastAdmin;
import com.brameren.pcast.PCastFactory;
import com.brameren.pcast.Renderer;
import com.brameren.pcast.UserMediaOptions;
import com.brameren.pcast.android.AndroidLastFrameRenderedCallback;
import com.brameren.room.RoomService;
import com.brameren.room.RoomServiceFactory;
import com.brameren.room.RoomType;
import com.brameren.standin.device.ShadowDeviceCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.Arrays;

/**
 * An app's use of the SDK: publish the camera with PCastExpress, subscribe to the stream and render it, read back the
 * last rendered frame's size, then join a room and chat. It runs in the Robolectric host on the engine and ExoPlayer
 * stand-ins (stubs/); it asserts nothing and only prints what comes back:
 *
 *     mvn -B test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    /**
     * Written by the publish callback; the subscribe step reads its stream ID and the end of the
     * test stops it, so the looper must have run the publish callback before either.
     */
    private ExpressPublisher publisher;
    /**
     * Written by the subscribe callback and used right after it to register and request the last
     * rendered frame.
     */
    private Renderer renderer;

    @Test
    public void run() {
        // The phone: a back camera.
        final Camera.CameraInfo back = new Camera.CameraInfo();
        // Index 0 is the same index that deliverCameraFrame looks up with
        // ShadowDeviceCamera.opened(0).
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        // The app hands in its Context; its backend gets an authentication token for it.
        AndroidContext.setContext(RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda store the token, because a lambda can only capture
        // effectively final locals.
        final String[] token = new String[1];
        final PCastAdmin backend = PCastFactory.createPCastAdmin();
        backend.initialize();
        backend.issueAuthenticationToken("example-app", "secret", (pcast, status, issued) -> token[0] = issued);
        // The token callback is queued on the main looper, so token[0] stays null until the looper
        // has run.
        runLooper();

        // The express is built with the token that was just issued; unrecoverable errors are only
        // printed.
        final PCastExpress express = PCastExpressFactory.createPCastExpress(
                PCastExpressFactory.createPCastExpressOptionsBuilder()
                        .withAuthenticationToken(token[0])
                        .withUnrecoverableErrorCallback((status, description) -> print("unrecoverable error: " + status))
                        .buildPCastExpressOptions());
        // The online callback is queued, so nothing prints until runLooper below.
        express.waitForOnline(() -> print("online, session " + express.getPCast().getSessionId()));
        runLooper();

        express.publish(PCastExpressFactory.createPublishOptionsBuilder()
                .withMediaConstraints(new UserMediaOptions()).buildPublishOptions(), (status, newPublisher) -> {
                    print("publish: " + status + ", stream " + newPublisher.getStreamId());
                    // Kept for the subscribe, which needs the stream ID, and for the final stop
                    // and hasEnded check.
                    publisher = newPublisher;
                });
        runLooper();
        // One camera frame is fed only after the publish callback has run and the publisher is
        // set.
        deliverCameraFrame();

        // Reads publisher's stream ID, which exists only because the publish callback ran during
        // the runLooper above.
        express.subscribe(PCastExpressFactory.createSubscribeOptionsBuilder().withStreamId(publisher.getStreamId())
                .buildSubscribeOptions(), (status, subscriber, newRenderer) -> {
                    print("subscribe: " + status + ", " + subscriber.getVideoTracks().length + " video track(s)");
                    renderer = newRenderer;
                });
        runLooper();
        // A second frame is fed after the subscription, so a frame can flow to the new renderer
        // before the last-frame request.
        deliverCameraFrame();
        // The callback is registered before requestLastVideoFrameRendered, so the reply has
        // somewhere to go when the looper runs.
        renderer.setLastVideoFrameRenderedReceivedCallback(new AndroidLastFrameRenderedCallback() {
            @Override
            public void onBitmapEvent(Renderer from, Bitmap bitmap) {
                print("last rendered frame: " + bitmap.getWidth() + "x" + bitmap.getHeight());
            }
        });
        renderer.requestLastVideoFrameRendered();
        runLooper();

        // The room service shares the express's PCast and its session, so it needs no separate
        // login.
        final RoomService roomService = RoomServiceFactory.createRoomService(express.getPCast());
        final RoomChatService chat = RoomChatServiceFactory.createRoomChatService(roomService);
        // The screen name is set before the room is created and joined; the chat loop below prints
        // it as the sender.
        roomService.getSelf().getObservableScreenName().setValue("Example");
        // The alias "example-room" is what joinRoom uses next.
        roomService.createRoom(RoomServiceFactory.createRoomOptionsBuilder().withName("Example room")
                .withAlias("example-room").withType(RoomType.MULTI_PARTY_CHAT).buildRoomOptions(),
                (service, status, room) -> print("create room: " + status + ", " + room.getRoomId()));
        runLooper();
        // Joins by the alias only after the create callback has run during the previous runLooper.
        roomService.joinRoom("example-room", "", (service, status, room) -> print("join room: " + status));
        runLooper();
        // Sent after the join has completed, so the message goes to the joined room.
        chat.sendMessageToRoom("Hello from the example", (status, messageId) -> print("send message: " + status));
        runLooper();
        // Reads the chat list's current value once, after the send has been processed.
        for (ChatMessage message : chat.getObservableChatMessages().getValue()) {
            print("chat: " + message.getObservableFrom().getValue().getObservableScreenName().getValue()
                    + ": " + message.getObservableMessage().getValue());
        }

        // The publisher stops before the PCast, and the looper then runs so that hasEnded reflects
        // the stop.
        publisher.stop();
        express.getPCast().stop();
        runLooper();
        print("stopped, publisher ended: " + publisher.hasEnded());
    }

    /** The phone's camera delivers one preview frame (mid grey) to whoever captures it. */
    private static void deliverCameraFrame() {
        // Gets the camera that was opened under the index registered in run.
        final Camera camera = ShadowDeviceCamera.opened(0);
        final Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds 12 bits per pixel: a full-size Y plane plus a quarter-size interleaved VU
        // plane. For example, 640x480 gives 307200 + 153600 = 460800 bytes.
        final byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 in the chroma bytes means no colour, and 128 in the luma bytes is half brightness.
        Arrays.fill(nv21, (byte) 128);
        // Moves the main looper's clock forward 40 ms and runs the tasks that fall due, so each
        // frame arrives at a later clock time than the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        // Hands the buffer to the preview callback set on the camera, as a real preview frame
        // would arrive.
        shadowOf(camera).invokePreviewCallback(nv21);
        runLooper();
    }

    /** Runs what the main looper has, as an app's main thread would. */
    private static void runLooper() {
        // idle runs the tasks due at the current clock time and does not move the clock, so
        // delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }
}
