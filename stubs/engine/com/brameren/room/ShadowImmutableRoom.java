/*
 * Engine stand-in for ImmutableRoom: one room service's view of a room that the platform (RoomDirectory)
 * keeps, with observables of its properties and members that follow the room's changes.
 */
package com.brameren.room;

import com.brameren.common.Observable;
import com.brameren.common.ShadowObservable;
import com.brameren.standin.EnginePlatform;
import com.brameren.standin.RoomDirectory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;
import java.util.List;

@Implements(ImmutableRoom.class)
public class ShadowImmutableRoom {
    /** The room service whose view this is. */
    ShadowRoomService service;
    String roomId;
    /** The platform's version of the room's properties that this view shows. */
    long seenVersion = -1;
    Observable<String> alias;
    Observable<String> name;
    Observable<String> description;
    Observable<RoomType> type;
    Observable<Member[]> members;
    Observable<String> bridgeId;
    Observable<String> pin;
    Observable<Long> estimatedSize;

    public static ShadowImmutableRoom of(ImmutableRoom room) {
        return (ShadowImmutableRoom) Shadow.extract(room);
    }

    /** A view of the room for the room service. */
    static <T extends ImmutableRoom> T create(Class<T> roomClass, ShadowRoomService service, RoomDirectory.RoomRecord record) {
        final T room = EnginePlatform.create(roomClass);
        final ShadowImmutableRoom shadow = of(room);
        shadow.service = service;
        shadow.roomId = record.id;
        shadow.alias = ShadowObservable.create(record.alias);
        shadow.name = ShadowObservable.create(record.name);
        shadow.description = ShadowObservable.create(record.description);
        shadow.type = ShadowObservable.create(record.type);
        shadow.members = ShadowObservable.create(new Member[0]);
        shadow.bridgeId = ShadowObservable.create(record.bridgeId);
        shadow.pin = ShadowObservable.create(record.pin);
        shadow.estimatedSize = ShadowObservable.create(0L);
        shadow.refresh(record, true);
        return room;
    }

    /** Shows the platform's room; its properties, unless forced, only when their version is not the one shown. */
    void refresh(RoomDirectory.RoomRecord record, boolean force) {
        if (force || record.version != seenVersion) {
            seenVersion = record.version;
            ShadowObservable.set(alias, record.alias);
            ShadowObservable.set(name, record.name);
            ShadowObservable.set(description, record.description);
            ShadowObservable.set(type, record.type);
            ShadowObservable.set(bridgeId, record.bridgeId);
            ShadowObservable.set(pin, record.pin);
        }
        final List<RoomDirectory.MemberRecord> records = EnginePlatform.rooms.members(record);
        final Member[] next = new Member[records.size()];
        for (int i = 0; i < next.length; i++) {
            next[i] = service.memberView(record.id, records.get(i));
        }
        if (!Arrays.equals(members.getValue(), next)) {
            ShadowObservable.set(members, next);
        }
        ShadowObservable.set(estimatedSize, (long) next.length);
    }

    @Implementation
    protected String getRoomIdNative() {
        return roomId;
    }

    @Implementation
    protected Observable<String> getObservableAliasNative() {
        return alias;
    }

    @Implementation
    protected Observable<String> getObservableNameNative() {
        return name;
    }

    @Implementation
    protected Observable<String> getObservableDescriptionNative() {
        return description;
    }

    @Implementation
    protected Observable<RoomType> getObservableTypeNative() {
        return type;
    }

    @Implementation
    protected Observable<Member[]> getObservableMembersNative() {
        return members;
    }

    @Implementation
    protected Observable<String> getObservableBridgeIdNative() {
        return bridgeId;
    }

    @Implementation
    protected Observable<String> getObservablePinNative() {
        return pin;
    }

    @Implementation
    protected Observable<Long> getObservableEstimatedSizeNative() {
        return estimatedSize;
    }
}
