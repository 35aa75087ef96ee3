/*
 * Engine stand-in for Room: a view of a room (see ShadowImmutableRoom) whose changed properties the app
 * commits to the platform (RoomDirectory) and reloads from it.
 */
package com.brameren.room;

import com.brameren.common.RequestStatus;
import com.brameren.standin.EnginePlatform;
import com.brameren.standin.RoomDirectory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Room.class)
public class ShadowRoom extends ShadowImmutableRoom {
    @Implementation
    protected void commitChangesNative(final Room.CommitCallback commitCallback) {
        final String newAlias = alias.getValue();
        final String newName = name.getValue();
        final String newDescription = description.getValue();
        final RoomType newType = type.getValue();
        final String newBridgeId = bridgeId.getValue();
        final String newPin = pin.getValue();
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                final RoomDirectory.RoomRecord record = EnginePlatform.rooms.room(roomId);
                final RequestStatus status = record == null ? RequestStatus.GONE : EnginePlatform.rooms.commitRoom(
                        record, newAlias, newName, newDescription, newType, newBridgeId, newPin);
                if (status != RequestStatus.OK) {
                    commitCallback.onEvent(status, status == RequestStatus.GONE ? "room-gone" : "alias-taken");
                    return;
                }
                seenVersion = record.version;
                commitCallback.onEvent(status, null);
            }
        });
    }

    @Implementation
    protected void reloadNative() {
        EnginePlatform.post(new Runnable() {
            @Override
            public void run() {
                final RoomDirectory.RoomRecord record = EnginePlatform.rooms.room(roomId);
                if (record != null) {
                    refresh(record, true);
                }
            }
        });
    }
}
