/*
 * Tests rooms across sessions. A room created by one service is found by its alias. Two services,
 * each over its own started PCast, join the same room and see each other's members, screen names
 * and streams. A committed screen-name change reaches the other session, and a member that leaves
 * is dropped. RoomTestSupport helpers idle the looper after each asynchronous step.
 */
package com.brameren.room;

import static com.brameren.room.RoomTestSupport.createRoom;
import static com.brameren.room.RoomTestSupport.idle;
import static com.brameren.room.RoomTestSupport.join;
import static com.brameren.room.RoomTestSupport.startedRoomService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.brameren.common.RequestStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoomServiceTest {
    @Test
    public void createdRoomIsFoundByItsAlias() {
        final RoomService service = startedRoomService();
        final Room created = createRoom(service, "lobby");

        final List<Object> info = new ArrayList<>();
        // The callback reads the room's observables synchronously. The expected name "Room lobby"
        // comes from the "Room " + alias that createRoom builds.
        service.getRoomInfo("lobby", "", (s, status, room) -> {
            info.add(status);
            info.add(room.getRoomId());
            info.add(room.getObservableName().getValue());
            info.add(room.getObservableType().getValue());
        });
        idle();

        assertEquals(List.of(RequestStatus.OK, created.getRoomId(), "Room lobby", RoomType.MULTI_PARTY_CHAT), info);
    }

    @Test
    public void twoSessionsSeeEachOtherJoinCommitAndLeave() {
        final RoomService alice = startedRoomService();
        final RoomService bob = startedRoomService();
        final String roomId = createRoom(alice, "meeting").getRoomId();
        // Streams set on self before joining are what the other member sees: one stream with audio
        // enabled and video disabled, as asserted below.
        alice.getSelf().getObservableStreams().setValue(new Stream[] {
                alice.createStream("uri:alice-camera", StreamType.USER, TrackState.ENABLED, TrackState.DISABLED)});
        final Room aliceRoom = join(alice, roomId, "Alice");
        // The first session joins by room ID and the second by alias; both resolve to the same
        // room.
        final Room bobRoom = join(bob, "meeting", "Bob");

        // Index 0 is the first joiner, so members are listed here in join order.
        final Member[] bobSees = bobRoom.getObservableMembers().getValue();
        assertEquals(2, aliceRoom.getObservableMembers().getValue().length);
        assertEquals("Alice", bobSees[0].getObservableScreenName().getValue());
        final Stream aliceStream = bobSees[0].getObservableStreams().getValue()[0];
        assertEquals("uri:alice-camera", aliceStream.getStreamUri());
        assertEquals(TrackState.DISABLED, aliceStream.getObservableVideoState().getValue());

        final List<String> namesAliceSees = new ArrayList<>();
        // Subscribing delivers the current name first. The new name arrives only after
        // commitChanges has run and the looper has been idled.
        aliceRoom.getObservableMembers().getValue()[1].getObservableScreenName().subscribe(name -> namesAliceSees.add((String) name));
        bob.getSelf().getObservableScreenName().setValue("Robert");
        final RequestStatus[] committed = new RequestStatus[1];
        bob.getSelf().commitChanges((status, message) -> committed[0] = status);
        idle();
        assertEquals(RequestStatus.OK, committed[0]);
        assertEquals(List.of("Bob", "Robert"), namesAliceSees);

        final RequestStatus[] left = new RequestStatus[1];
        bob.leaveRoom((s, status) -> left[0] = status);
        idle();
        assertEquals(RequestStatus.OK, left[0]);
        assertNull(bob.getObservableActiveRoom().getValue());
        // After the second session leaves, the remaining member is the very object returned by
        // getSelf(), as assertSame checks.
        assertEquals(1, aliceRoom.getObservableMembers().getValue().length);
        assertSame(alice.getSelf(), aliceRoom.getObservableMembers().getValue()[0]);
    }
}
