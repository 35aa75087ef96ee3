/*
 * Helpers that set up room tests: each helper makes an asynchronous call, idles the main looper
 * and returns the callback's result directly. startedRoomService must come first, because it sets
 * the Android context and issues the token that starts the PCast. createRoom and join return
 * whatever room their callback gave, or null if it never ran.
 */
package com.brameren.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brameren.common.RequestStatus;
import com.brameren.environment.android.AndroidContext;
import com.brameren.pcast.PCast;
import com.brameren.pcast.PCastAdmin;
import com.brameren.pcast.PCastFactory;

import org.robolectric.RuntimeEnvironment;

/** Sets up room services as an app does: an authenticated, started PCast per session. */
public final class RoomTestSupport {
    private RoomTestSupport() {
    }

    public static void idle() {
        // Runs the tasks queued on the main looper, so that pending callbacks have run before the
        // helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A room service of a newly started PCast of the application "app". */
    public static RoomService startedRoomService() {
        // Set on every call, so that tests without their own setup still have a context; repeating
        // it is harmless.
        AndroidContext.setContext(RuntimeEnvironment.getApplication());
        final PCastAdmin admin = PCastFactory.createPCastAdmin();
        admin.initialize();
        final String[] token = new String[1];
        // The token is not checked here; a failed issue shows up as the start assertion below.
        admin.issueAuthenticationToken("app", "secret", (pcast, status, issued) -> token[0] = issued);
        idle();
        final PCast pcast = PCastFactory.createPCast();
        pcast.initialize();
        final RequestStatus[] started = new RequestStatus[1];
        // The online and offline callbacks are null; only the authentication status is needed.
        pcast.start(token[0], (p, status, reason) -> started[0] = status, null, null);
        idle();
        // Fails setup here instead of handing back a room service over a PCast that never
        // authenticated.
        assertEquals(RequestStatus.OK, started[0]);
        return RoomServiceFactory.createRoomService(pcast);
    }

    /** Creates a multi-party room with the alias. */
    public static Room createRoom(RoomService service, String alias) {
        final RoomOptions options = RoomServiceFactory.createRoomOptionsBuilder()
                .withName("Room " + alias).withAlias(alias).withDescription("for tests")
                .withType(RoomType.MULTI_PARTY_CHAT).buildRoomOptions();
        final Room[] created = new Room[1];
        // The status is ignored, so a failed creation surfaces later as a null room.
        service.createRoom(options, (s, status, room) -> created[0] = room);
        idle();
        return created[0];
    }

    /** Joins the room with the ID or alias under the screen name. */
    public static Room join(RoomService service, String roomIdOrAlias, String screenName) {
        // Set before joining, so that this is the screen name the other members see when this
        // session arrives.
        service.getSelf().getObservableScreenName().setValue(screenName);
        final Room[] joined = new Room[1];
        service.joinRoom(roomIdOrAlias, "", (s, status, room) -> joined[0] = room);
        idle();
        return joined[0];
    }
}
