/*
 * Engine stand-in for RoomExpress: the room express composed, as the engine composes it, of a PCastExpress and
 * a RoomService on its PCast, through their public calls. Publishing to a room publishes through the
 * PCastExpress and joins the room with the member's stream, whose URI names the stream (with wildcard tokens
 * also a token to watch it, and the viewers' stream-selection strategy when set), until the stream ends;
 * subscribing to a member's stream subscribes to the stream its URI names.
 */
package com.brameren.express;

import android.net.Uri;

import com.brameren.common.Disposable;
import com.brameren.common.Observable;
import com.brameren.common.RequestStatus;
import com.brameren.pcast.ShadowPCast;
import com.brameren.room.Member;
import com.brameren.room.MemberRole;
import com.brameren.room.Room;
import com.brameren.room.RoomOptions;
import com.brameren.room.RoomService;
import com.brameren.room.RoomServiceFactory;
import com.brameren.room.Stream;
import com.brameren.room.StreamType;
import com.brameren.room.TrackState;
import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(RoomExpress.class)
public class ShadowRoomExpress {
    /** How a member stream's URI starts; its last path segment is the stream ID. */
    static final String STREAM_URI = "pcast://streams/";

    private PCastExpress pcastExpress;
    private RoomService roomService;
    /** Keeps the members subscriptions of joined rooms. */
    private final List<Disposable> subscriptions = new ArrayList<>();

    static RoomExpress create(RoomExpressOptions options, PCastExpress pcastExpress) {
        final RoomExpress express = EnginePlatform.create(RoomExpress.class);
        final ShadowRoomExpress shadow = (ShadowRoomExpress) Shadow.extract(express);
        shadow.pcastExpress = pcastExpress != null ? pcastExpress
                : PCastExpressFactory.createPCastExpress(EnginePlatform.<PCastExpressOptions>value(options, "pCastExpressOptions"));
        shadow.roomService = RoomServiceFactory.createRoomService(shadow.pcastExpress.getPCast());
        return express;
    }

    @Implementation
    protected void createRoomNative(final RoomOptions options, final RoomExpress.CreateRoomCallback callback) {
        pcastExpress.waitForOnline(() -> roomService.createRoom(options, (service, status, room) -> callback.onEvent(status, room)));
    }

    @Implementation
    protected void joinRoomNative(JoinRoomOptions options, RoomExpress.JoinRoomCallback callback,
                                  RoomExpress.MembersChangedCallback membersChangedCallback) {
        join(ExpressBuilder.values(options), callback, membersChangedCallback);
    }

    /**
     * Joins the room (ID or alias) as self with the screen name, role and streams given; in the room already, self
     * commits them.
     */
    private void join(final Map<String, Object> values, final RoomExpress.JoinRoomCallback callback,
                      final RoomExpress.MembersChangedCallback membersChangedCallback) {
        pcastExpress.waitForOnline(() -> {
            final String room = values.get("roomId") != null ? (String) values.get("roomId") : (String) values.get("roomAlias");
            if (room == null) {
                callback.onEvent(RequestStatus.BAD_REQUEST, null);
                return;
            }
            final Member self = roomService.getSelf();
            if (values.get("screenName") != null) {
                self.getObservableScreenName().setValue((String) values.get("screenName"));
            }
            if (values.get("role") != null) {
                self.getObservableRole().setValue((MemberRole) values.get("role"));
            }
            if (values.get("streams") != null) {
                self.getObservableStreams().setValue((Stream[]) values.get("streams"));
            }
            final RoomService.JoinRoomCallback joined = (service, status, joinedRoom) -> {
                callback.onEvent(status, status == RequestStatus.OK ? roomService : null);
                if (status == RequestStatus.OK && membersChangedCallback != null) {
                    final Disposable subscription = joinedRoom.getObservableMembers().subscribe(
                            (Observable.OnChangedHandler<Member[]>) membersChangedCallback::onEvent);
                    synchronized (subscriptions) {
                        subscriptions.add(subscription);
                    }
                }
            };
            final Room active = roomService.getObservableActiveRoom().getValue();
            if (active != null && (room.equals(active.getRoomId()) || room.equals(active.getObservableAlias().getValue()))) {
                self.commitChanges((status, message) -> joined.onEvent(roomService, status, active));
            } else {
                roomService.joinRoom(room, "", joined);
            }
        });
    }

    @Implementation
    protected void publishToRoomNative(PublishToRoomOptions options, final PCastExpress.PublishCallback callback) {
        publishToRoom(ExpressBuilder.values(options), (status, publisher, renderer) -> callback.onEvent(status, publisher), false);
    }

    @Implementation
    protected void publishToRoomNative(PublishToRoomOptions options, PCastExpress.PublishWithPreviewCallback callback) {
        publishToRoom(ExpressBuilder.values(options), callback, true);
    }

    /** The room of the options (created from room options when given), then the publish, then the join. */
    private void publishToRoom(final Map<String, Object> values, final PCastExpress.PublishWithPreviewCallback done,
                               final boolean preview) {
        pcastExpress.waitForOnline(() -> {
            if (values.get("roomOptions") == null) {
                publishIn((String) values.get("roomId"), values, done, preview);
                return;
            }
            roomService.createRoom((RoomOptions) values.get("roomOptions"), (service, status, room) -> {
                if (status != RequestStatus.OK) {
                    done.onEvent(status, null, null);
                    return;
                }
                publishIn(room.getRoomId(), values, done, preview);
            });
        });
    }

    /** Publishes (remote or local), then joins the room with the stream as a member's stream. */
    private void publishIn(final String roomId, final Map<String, Object> values,
                           final PCastExpress.PublishWithPreviewCallback done, boolean preview) {
        final PCastExpress.PublishWithPreviewCallback published = (status, publisher, renderer) -> {
            if (status != RequestStatus.OK) {
                done.onEvent(status, null, null);
                return;
            }
            final StreamType type = values.get("streamType") == null ? StreamType.USER : (StreamType) values.get("streamType");
            final Map<String, Object> join = new HashMap<>();
            join.put("roomId", roomId);
            join.put("screenName", values.get("screenName"));
            join.put("role", values.get("memberRole"));
            final String uri = streamUri(publisher.getStreamId(), values);
            join.put("streams", new Stream[] {roomService.createStream(uri, type, TrackState.ENABLED, TrackState.ENABLED)});
            join(join, (joinStatus, service) -> {
                if (joinStatus != RequestStatus.OK) {
                    publisher.stop("join-failed");
                } else {
                    removeWhenEnded(publisher.getStreamId(), uri);
                }
                done.onEvent(joinStatus, joinStatus == RequestStatus.OK ? publisher : null,
                        joinStatus == RequestStatus.OK ? renderer : null);
            }, null);
        };
        if (values.get("publishRemoteOptions") != null) {
            pcastExpress.publishRemote((PublishRemoteOptions) values.get("publishRemoteOptions"),
                    (status, publisher) -> published.onEvent(status, publisher, null));
        } else if (preview) {
            pcastExpress.publish((PublishOptions) values.get("publishOptions"), published);
        } else {
            pcastExpress.publish((PublishOptions) values.get("publishOptions"),
                    (PCastExpress.PublishCallback) (status, publisher) -> published.onEvent(status, publisher, null));
        }
    }

    /** When the stream ends, self commits its streams without the one of this URI, so the room sees it go. */
    private void removeWhenEnded(String streamId, final String uri) {
        final EnginePlatform.LiveStream live = EnginePlatform.liveStream(streamId);
        synchronized (EnginePlatform.class) {
            live.onEnded.add((reason, detail) -> {
                final Member self = roomService.getSelf();
                final List<Stream> kept = new ArrayList<>();
                for (Stream stream : self.getObservableStreams().getValue()) {
                    if (!stream.getStreamUri().equals(uri)) {
                        kept.add(stream);
                    }
                }
                self.getObservableStreams().setValue(kept.toArray(new Stream[0]));
                self.commitChanges((status, message) -> { });
            });
        }
    }

    private String streamUri(String streamId, Map<String, Object> values) {
        final Uri.Builder uri = Uri.parse(STREAM_URI + streamId).buildUpon();
        if (values.get("wildcardTokens") != null) {
            uri.appendQueryParameter("streamToken", EnginePlatform.issue(new EnginePlatform.Token(EnginePlatform.Token.Kind.STREAM,
                    ShadowPCast.of(pcastExpress.getPCast()).session().applicationId, streamId, null, null)));
        }
        if (values.get("viewerStreamSelectionStrategy") != null) {
            uri.appendQueryParameter("strategy", ((StreamSelectionStrategy) values.get("viewerStreamSelectionStrategy")).name());
        }
        return uri.build().toString();
    }

    @Implementation
    protected void subscribeToMemberStreamNative(Stream memberStream, SubscribeToMemberStreamOptions options,
                                                 PCastExpress.SubscribeCallback callback) {
        final Uri uri = Uri.parse(memberStream.getStreamUri());
        final Map<String, Object> values = ExpressBuilder.values(options);
        values.put("streamId", uri.getLastPathSegment());
        if (values.get("streamToken") == null) {
            values.put("streamToken", uri.getQueryParameter("streamToken"));
        }
        pcastExpress.subscribe(ExpressBuilder.options(SubscribeOptions.class, values), callback);
    }

    @Implementation
    protected PCastExpress getPCastExpressNative() {
        return pcastExpress;
    }
}
