/*
 * Engine stand-in for RoomService: a started PCast's session creating, finding, joining, leaving and
 * destroying rooms of the platform (RoomDirectory, EnginePlatform.rooms). The service keeps its views of
 * rooms and members and updates them on the main looper as the rooms change.
 */
package com.brameren.room;

import com.brameren.common.Observable;
import com.brameren.common.RequestStatus;
import com.brameren.common.ShadowObservable;
import com.brameren.pcast.PCast;
import com.brameren.pcast.ShadowPCast;
import com.brameren.standin.EnginePlatform;
import com.brameren.standin.RoomDirectory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(RoomService.class)
public class ShadowRoomService implements RoomDirectory.Listener {
    @RealObject
    private RoomService realService;

    PCast pcast;
    private Member self;
    private Observable<Room> activeRoom;
    /** This service's views of rooms and of their members (other than self), by room ID. */
    private final Map<String, List<ImmutableRoom>> roomViews = new HashMap<>();
    private final Map<String, Map<String, Member>> memberViews = new HashMap<>();

    public static ShadowRoomService of(RoomService roomService) {
        return (ShadowRoomService) Shadow.extract(roomService);
    }

    /** The session of the service's PCast while it is started, or null. */
    public EnginePlatform.Session session() {
        final EnginePlatform.Session session = ShadowPCast.of(pcast).session();
        return session == null || session.ended ? null : session;
    }

    /** The session ID of the service's self member, or null before the PCast started. */
    public String selfSessionId() {
        final Member member = getSelfNative();
        return member == null ? null : ShadowMember.of(member).sessionId();
    }

    private synchronized Observable<Room> activeRoom() {
        if (activeRoom == null) {
            activeRoom = ShadowObservable.create(null);
        }
        return activeRoom;
    }

    /** This service's view of a member of the room: self, or one view per member. */
    synchronized Member memberView(String roomId, RoomDirectory.MemberRecord record) {
        if (self != null && roomId.equals(ShadowMember.of(self).roomId)
                && record.sessionId.equals(ShadowMember.of(self).sessionId())) {
            ShadowMember.of(self).refresh(record, false);
            return self;
        }
        Map<String, Member> views = memberViews.get(roomId);
        if (views == null) {
            views = new HashMap<>();
            memberViews.put(roomId, views);
        }
        final Member view = views.get(record.sessionId);
        if (view != null) {
            ShadowMember.of(view).refresh(record, false);
            return view;
        }
        final Member created = ShadowMember.create(roomId, record);
        views.put(record.sessionId, created);
        return created;
    }

    private Room newRoomView(RoomDirectory.RoomRecord record) {
        final Room room = ShadowImmutableRoom.create(Room.class, this, record);
        synchronized (this) {
            List<ImmutableRoom> views = roomViews.get(record.id);
            if (views == null) {
                views = new ArrayList<>();
                roomViews.put(record.id, views);
            }
            views.add(room);
        }
        EnginePlatform.rooms.listen(record, this);
        return room;
    }

    @Override
    public void roomChanged(RoomDirectory.RoomRecord record) {
        final List<ImmutableRoom> views;
        synchronized (this) {
            views = roomViews.containsKey(record.id) ? new ArrayList<>(roomViews.get(record.id)) : new ArrayList<ImmutableRoom>();
        }
        for (ImmutableRoom view : views) {
            if (!view.isClosed()) {
                ShadowImmutableRoom.of(view).refresh(record, false);
            }
        }
        final Room active = activeRoom().getValue();
        if (active != null && ShadowImmutableRoom.of(active).roomId.equals(record.id) && self != null
                && !record.members.containsKey(ShadowMember.of(self).sessionId())) {
            endActiveRoom();
        }
    }

    private void endActiveRoom() {
        if (self != null) {
            ShadowMember.of(self).roomId = null;
        }
        ShadowObservable.set(activeRoom(), null);
    }

    @Implementation
    protected synchronized Member getSelfNative() {
        final EnginePlatform.Session session = ShadowPCast.of(pcast).session();
        if (session == null) {
            return null;
        }
        if (self == null || !session.id.equals(ShadowMember.of(self).sessionId())) {
            self = ShadowMember.create(session.id, "", MemberRole.PARTICIPANT, MemberState.ACTIVE);
        }
        return self;
    }

    @Implementation
    protected Observable<Room> getObservableActiveRoomNative() {
        return activeRoom();
    }

    @Implementation
    protected void getRoomInfoNative(final String roomId, String passcode, final RoomService.GetRoomInfoCallback callback) {
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                final EnginePlatform.Session session = session();
                if (session == null) {
                    callback.onEvent(realService, RequestStatus.NOT_STARTED, null);
                    return;
                }
                final RoomDirectory.RoomRecord record = EnginePlatform.rooms.find(session.applicationId, roomId);
                callback.onEvent(realService, record == null ? RequestStatus.GONE : RequestStatus.OK,
                        record == null ? null : newRoomView(record));
            }
        });
    }

    @Implementation
    protected void createRoomNative(RoomOptions roomOptions, final RoomService.CreateRoomCallback callback) {
        final Map<String, Object> values = new HashMap<>(EnginePlatform.values(roomOptions));
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                final EnginePlatform.Session session = session();
                if (session == null) {
                    callback.onEvent(realService, RequestStatus.NOT_STARTED, null);
                    return;
                }
                final RoomDirectory.Result result = EnginePlatform.rooms.createRoom(session.applicationId, values);
                callback.onEvent(realService, result.status, result.room == null ? null : newRoomView(result.room));
            }
        });
    }

    /** Joins the room with the ID or alias as the self member (the passcode is not checked: rooms have none here). */
    @Implementation
    protected void joinRoomNative(final String roomId, String passcode, final RoomService.JoinRoomCallback callback) {
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                final EnginePlatform.Session session = session();
                if (session == null) {
                    callback.onEvent(realService, RequestStatus.NOT_STARTED, null);
                    return;
                }
                final RoomDirectory.RoomRecord record = EnginePlatform.rooms.find(session.applicationId, roomId);
                if (record == null) {
                    callback.onEvent(realService, RequestStatus.GONE, null);
                    return;
                }
                final ShadowMember member = ShadowMember.of(getSelfNative());
                final RoomDirectory.MemberRecord joined = member.record();
                EnginePlatform.rooms.join(record, session, joined);
                synchronized (ShadowRoomService.this) {
                    member.roomId = record.id;
                    member.seenVersion = joined.version;
                }
                final Room room = newRoomView(record);
                ShadowObservable.set(activeRoom(), room);
                callback.onEvent(realService, RequestStatus.OK, room);
            }
        });
    }

    @Implementation
    protected void leaveRoomNative(final RoomService.LeaveRoomCallback callback) {
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                final Room active = activeRoom().getValue();
                if (active == null) {
                    callback.onEvent(realService, RequestStatus.CONFLICT);
                    return;
                }
                final RoomDirectory.RoomRecord record = EnginePlatform.rooms.room(ShadowImmutableRoom.of(active).roomId);
                if (record != null) {
                    EnginePlatform.rooms.leave(record, ShadowMember.of(self).sessionId());
                }
                endActiveRoom();
                callback.onEvent(realService, RequestStatus.OK);
            }
        });
    }

    @Implementation
    protected void destroyRoomNative(final RoomService.DestroyRoomCallback callback) {
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                final Room active = activeRoom().getValue();
                if (active == null) {
                    callback.onEvent(realService, RequestStatus.CONFLICT);
                    return;
                }
                final RoomDirectory.RoomRecord record = EnginePlatform.rooms.room(ShadowImmutableRoom.of(active).roomId);
                if (record != null) {
                    EnginePlatform.rooms.destroy(record);
                }
                endActiveRoom();
                callback.onEvent(realService, record == null ? RequestStatus.GONE : RequestStatus.OK);
            }
        });
    }

    @Implementation
    protected Stream createStreamNative(String uri, StreamType streamType, TrackState audioState, TrackState videoState) {
        return ShadowStream.create(uri, streamType, audioState, videoState);
    }
}
