/*
 * Engine stand-in for a room Member: one service's view of a member that the platform (RoomDirectory) keeps.
 * The app sets its observables; commitChanges publishes them to the room, reload reads the room's back.
 */
package com.brameren.room;

import com.brameren.common.Observable;
import com.brameren.common.RequestStatus;
import com.brameren.common.ShadowObservable;
import com.brameren.standin.EnginePlatform;
import com.brameren.standin.RoomDirectory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@Implements(Member.class)
public class ShadowMember {
    /** The room that the member is in (for the self member: the room it joined), or null. */
    String roomId;
    private String sessionId;
    /** The platform's version of the member that this view shows. */
    long seenVersion = -1;
    private Observable<MemberState> state;
    private Observable<String> screenName;
    private Observable<MemberRole> role;
    private Observable<Stream[]> streams;
    private Observable<Date> lastUpdate;

    public static ShadowMember of(Member member) {
        return (ShadowMember) Shadow.extract(member);
    }

    /** A member outside any room, as the self member of a session is before it joins. */
    static Member create(String sessionId, String screenName, MemberRole role, MemberState state) {
        final Member member = EnginePlatform.create(Member.class);
        final ShadowMember shadow = of(member);
        shadow.sessionId = sessionId;
        shadow.state = ShadowObservable.create(state);
        shadow.screenName = ShadowObservable.create(screenName);
        shadow.role = ShadowObservable.create(role);
        shadow.streams = ShadowObservable.create(new Stream[0]);
        shadow.lastUpdate = ShadowObservable.create(new Date());
        return member;
    }

    /** A view of a member of the room. */
    static Member create(String roomId, RoomDirectory.MemberRecord record) {
        final Member member = create(record.sessionId, record.screenName, record.role, record.state);
        of(member).roomId = roomId;
        of(member).refresh(record, true);
        return member;
    }

    String sessionId() {
        return sessionId;
    }

    /** The member as the platform keeps it, from the values of its observables. */
    RoomDirectory.MemberRecord record() {
        return new RoomDirectory.MemberRecord(sessionId, screenName.getValue(), role.getValue(), state.getValue(),
                streamRecords());
    }

    private List<RoomDirectory.StreamRecord> streamRecords() {
        final List<RoomDirectory.StreamRecord> records = new ArrayList<>();
        final Stream[] current = streams.getValue();
        for (Stream stream : current == null ? new Stream[0] : current) {
            records.add(ShadowStream.of(stream).record());
        }
        return records;
    }

    /** Shows the platform's member; unless forced, only when the platform's version is not the one shown. */
    void refresh(RoomDirectory.MemberRecord record, boolean force) {
        if (!force && record.version == seenVersion) {
            return;
        }
        seenVersion = record.version;
        ShadowObservable.set(state, record.state);
        ShadowObservable.set(screenName, record.screenName);
        ShadowObservable.set(role, record.role);
        final Stream[] current = streams.getValue();
        final Stream[] next = new Stream[record.streams.size()];
        for (int i = 0; i < next.length; i++) {
            final RoomDirectory.StreamRecord stream = record.streams.get(i);
            for (Stream known : current == null ? new Stream[0] : current) {
                final RoomDirectory.StreamRecord shown = ShadowStream.of(known).record();
                if (next[i] == null && shown.uri.equals(stream.uri) && shown.type == stream.type) {
                    next[i] = known;
                    ShadowStream.of(known).update(stream);
                }
            }
            if (next[i] == null) {
                next[i] = ShadowStream.create(stream);
            }
        }
        if (current == null || !Arrays.equals(current, next)) {
            ShadowObservable.set(streams, next);
        }
        ShadowObservable.set(lastUpdate, record.lastUpdate);
    }

    @Implementation
    protected String getSessionIdNative() {
        return sessionId;
    }

    @Implementation
    protected Observable<MemberState> getObservableStateNative() {
        return state;
    }

    @Implementation
    protected Observable<String> getObservableScreenNameNative() {
        return screenName;
    }

    @Implementation
    protected Observable<MemberRole> getObservableRoleNative() {
        return role;
    }

    @Implementation
    protected Observable<Stream[]> getObservableStreamsNative() {
        return streams;
    }

    @Implementation
    protected Observable<Date> getObservableLastUpdateNative() {
        return lastUpdate;
    }

    @Implementation
    protected void commitChangesNative(final Member.CommitCallback commitCallback) {
        final String room = roomId;
        final String name = screenName.getValue();
        final MemberRole newRole = role.getValue();
        final MemberState newState = state.getValue();
        final List<RoomDirectory.StreamRecord> newStreams = streamRecords();
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                final RoomDirectory.MemberRecord committed = room == null ? null
                        : EnginePlatform.rooms.commitMember(room, sessionId, name, newRole, newState, newStreams);
                if (committed == null) {
                    commitCallback.onEvent(RequestStatus.GONE, "member-not-in-room");
                    return;
                }
                seenVersion = committed.version;
                ShadowObservable.set(lastUpdate, committed.lastUpdate);
                commitCallback.onEvent(RequestStatus.OK, null);
            }
        });
    }

    @Implementation
    protected void reloadNative() {
        final String room = roomId;
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                final RoomDirectory.MemberRecord record = EnginePlatform.rooms.member(room, sessionId);
                if (record != null) {
                    refresh(record, true);
                }
            }
        });
    }
}
