/*
 * Checks the argument and state rules of the room service. Null callbacks throw at once, while
 * null options, joining an unknown room and leaving with no active room are reported as statuses.
 * Observable subscriptions stop at dispose, and use after close is refused. Each test gets its own
 * started service from RoomTestSupport.
 */
package com.brameren.room;

import static com.brameren.room.RoomTestSupport.createRoom;
import static com.brameren.room.RoomTestSupport.idle;
import static com.brameren.room.RoomTestSupport.join;
import static com.brameren.room.RoomTestSupport.startedRoomService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.brameren.common.Disposable;
import com.brameren.common.Observable;
import com.brameren.common.RequestStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoomServiceRulesTest {
    @Test
    public void nullCallbacksThrowAndNullOptionsAreABadRequestAtOnce() {
        final RoomService service = startedRoomService();
        // Joins a room so that commitChanges can be checked on a room the service is in.
        final Room room = join(service, createRoom(service, "rules").getRoomId(), "Carol");

        assertThrows(IllegalArgumentException.class, () -> service.createRoom(null, null));
        assertThrows(IllegalArgumentException.class, () -> service.getRoomInfo("rules", "", null));
        assertThrows(IllegalArgumentException.class, () -> service.joinRoom("rules", "", null));
        assertThrows(IllegalArgumentException.class, () -> service.leaveRoom(null));
        assertThrows(IllegalArgumentException.class, () -> service.destroyRoom(null));
        assertThrows(IllegalArgumentException.class, () -> room.commitChanges(null));
        assertThrows(IllegalArgumentException.class, () -> service.getSelf().commitChanges(null));

        final List<Object> created = new ArrayList<>();
        // With a callback present, null options give BAD_REQUEST and a null room synchronously,
        // with no idle(). Arrays.asList is used because List.of rejects null elements.
        service.createRoom(null, (s, status, r) -> {
            created.add(status);
            created.add(r);
        });
        assertEquals(Arrays.asList(RequestStatus.BAD_REQUEST, null), created);
    }

    @Test
    public void joiningAnUnknownRoomOrLeavingWhenInNoneIsRefused() {
        final RoomService service = startedRoomService();
        final List<RequestStatus> statuses = new ArrayList<>();

        // Both callbacks run in call order during idle(): an unknown room gives GONE, and leaving
        // with no active room gives CONFLICT. The active room stays null.
        service.joinRoom("no-such-room", "", (s, status, room) -> statuses.add(status));
        service.leaveRoom((s, status) -> statuses.add(status));
        idle();

        assertEquals(List.of(RequestStatus.GONE, RequestStatus.CONFLICT), statuses);
        assertNull(service.getObservableActiveRoom().getValue());
    }

    @Test
    public void observableCallsItsSubscribersUntilDisposedAndRefusesUseWhenClosed() throws Exception {
        final Observable<String> screenName = startedRoomService().getSelf().getObservableScreenName();
        final List<String> seen = new ArrayList<>();
        // A value set before subscribing is delivered to the subscriber when it subscribes, which
        // is why "Dave" is the first value seen.
        screenName.setValue("Dave");

        final Disposable subscription = screenName.subscribe(name -> seen.add((String) name));
        screenName.setValue("David");
        // After dispose, later values still change getValue() but are no longer delivered to the
        // handler.
        subscription.dispose();
        screenName.setValue("Dai");

        assertEquals(List.of("Dave", "David"), seen);
        assertEquals("Dai", screenName.getValue());
        // After close, reading the value throws IllegalStateException.
        screenName.close();
        assertThrows(IllegalStateException.class, screenName::getValue);
    }
}
