/*
 * Engine stand-in for ChannelExpress: a channel is a room of the CHANNEL type, so the channel express is composed
 * of a RoomExpress through its public calls. Publishing to a channel publishes to its room as a presenter's
 * presentation stream; joining a channel joins its room (as audience unless a role is given) and subscribes to a
 * presenter's stream as the selection strategy says, again whenever that choice changes.
 */
package com.brameren.express;

import android.net.Uri;

import com.brameren.common.Disposable;
import com.brameren.common.Observable;
import com.brameren.common.RequestStatus;
import com.brameren.pcast.Renderer;
import com.brameren.room.ChannelOptions;
import com.brameren.room.Member;
import com.brameren.room.MemberRole;
import com.brameren.room.RoomOptions;
import com.brameren.room.Stream;
import com.brameren.room.StreamType;
import com.brameren.standin.EnginePlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@Implements(ChannelExpress.class)
public class ShadowChannelExpress {
    private RoomExpress roomExpress;

    static ChannelExpress create(ChannelExpressOptions options, RoomExpress roomExpress) {
        final ChannelExpress express = EnginePlatform.create(ChannelExpress.class);
        ((ShadowChannelExpress) Shadow.extract(express)).roomExpress = roomExpress != null ? roomExpress
                : RoomExpressFactory.createRoomExpress(EnginePlatform.<RoomExpressOptions>value(options, "roomExpressOptions"));
        return express;
    }

    private static RoomOptions roomOptions(Object channelOptions) {
        return ExpressBuilder.options(RoomOptions.class, ExpressBuilder.values(channelOptions));
    }

    @Implementation
    protected void createChannelNative(ChannelOptions channelOptions, ChannelExpress.CreateChannelCallback callback) {
        roomExpress.createRoom(roomOptions(channelOptions), callback::onEvent);
    }

    private static PublishToRoomOptions toRoom(PublishToChannelOptions options) {
        final Map<String, Object> values = ExpressBuilder.values(options);
        if (values.get("channelOptions") != null) {
            values.put("roomOptions", roomOptions(values.get("channelOptions")));
        }
        values.put("roomId", values.get("channelId"));
        values.putIfAbsent("memberRole", MemberRole.PRESENTER);
        values.putIfAbsent("streamType", StreamType.PRESENTATION);
        return ExpressBuilder.options(PublishToRoomOptions.class, values);
    }

    @Implementation
    protected void publishToChannelNative(PublishToChannelOptions options, PCastExpress.PublishCallback callback) {
        roomExpress.publishToRoom(toRoom(options), callback);
    }

    @Implementation
    protected void publishToChannelNative(PublishToChannelOptions options, PCastExpress.PublishWithPreviewCallback callback) {
        roomExpress.publishToRoom(toRoom(options), callback);
    }

    @Implementation
    protected void joinChannelNative(JoinChannelOptions options, ChannelExpress.JoinChannelCallback joinChannelCallback,
                                     PCastExpress.SubscribeCallback subscribeCallback) {
        final Map<String, Object> values = ExpressBuilder.values(options);
        final Map<String, Object> join = ExpressBuilder.values(values.get("joinRoomOptions"));
        join.putIfAbsent("role", MemberRole.AUDIENCE);
        roomExpress.joinRoom(ExpressBuilder.options(JoinRoomOptions.class, join), joinChannelCallback::onEvent,
                new Viewer(values, subscribeCallback)::membersChanged);
    }

    /** A viewer of a channel: watches the presenter's stream that the strategy picks, as the members change. */
    private final class Viewer {
        private final Map<String, Object> values;
        private final PCastExpress.SubscribeCallback callback;
        private final Set<Member> watched = new HashSet<>();
        private final List<Disposable> subscriptions = new ArrayList<>();
        private Member[] members = new Member[0];
        private boolean started;
        private String uri;
        private ExpressSubscriber subscriber;
        private Renderer renderer;

        Viewer(Map<String, Object> values, PCastExpress.SubscribeCallback callback) {
            this.values = values;
            this.callback = callback;
        }

        /**
         * The presenters' streams, of the most recently updated presenter last: MOST_RECENT picks the last,
         * HIGH_AVAILABILITY stays on the current stream while it is there. The strategy is the viewer's, else
         * the one the publisher set for viewers, else MOST_RECENT.
         */
        private Stream select() {
            final List<Member> sorted = new ArrayList<>(Arrays.asList(members));
            sorted.sort((a, b) -> a.getObservableLastUpdate().getValue().compareTo(b.getObservableLastUpdate().getValue()));
            Stream last = null;
            Stream current = null;
            for (Member member : sorted) {
                if (member.getObservableRole().getValue() != MemberRole.PRESENTER) {
                    continue;
                }
                for (Stream stream : member.getObservableStreams().getValue()) {
                    last = stream;
                    current = stream.getStreamUri().equals(uri) ? stream : current;
                }
            }
            final String published = last == null ? null : Uri.parse(last.getStreamUri()).getQueryParameter("strategy");
            final Object strategy = values.get("streamSelectionStrategy") != null ? values.get("streamSelectionStrategy")
                    : published == null ? StreamSelectionStrategy.MOST_RECENT : StreamSelectionStrategy.valueOf(published);
            return strategy == StreamSelectionStrategy.HIGH_AVAILABILITY && current != null ? current : last;
        }

        /** The members changed: the viewer watches each one's streams too, and selects again. */
        void membersChanged(Member[] changed) {
            members = changed;
            for (Member member : changed) {
                if (watched.add(member)) {
                    subscriptions.add(member.getObservableStreams().subscribe(
                            (Observable.OnChangedHandler<Stream[]>) streams -> watchSelected()));
                }
            }
            watchSelected();
        }

        /** Subscribes to the selected stream when the selection changed (no stream: NO_STREAM_PLAYING). */
        private void watchSelected() {
            final Stream chosen = select();
            final String chosenUri = chosen == null ? null : chosen.getStreamUri();
            if (started && Objects.equals(chosenUri, uri)) {
                return;
            }
            started = true;
            uri = chosenUri;
            stop();
            if (chosen == null) {
                callback.onEvent(RequestStatus.NO_STREAM_PLAYING, null, null);
                return;
            }
            final Map<String, Object> subscribe = new HashMap<>();
            subscribe.put("renderer", values.get("renderer") != null ? values.get("renderer") : ShadowPCastExpress.DEFAULT_RENDERER);
            subscribe.put("rendererOptions", values.get("rendererOptions"));
            roomExpress.subscribeToMemberStream(chosen, ExpressBuilder.options(SubscribeToMemberStreamOptions.class, subscribe),
                    (status, subscribed, rendering) -> {
                        if (!chosenUri.equals(uri)) {
                            stop(subscribed, rendering);
                            return;
                        }
                        subscriber = subscribed;
                        renderer = rendering;
                        callback.onEvent(status, subscribed, rendering);
                    });
        }

        private void stop() {
            stop(subscriber, renderer);
            subscriber = null;
            renderer = null;
        }

        private void stop(ExpressSubscriber subscribed, Renderer rendering) {
            if (rendering != null) {
                rendering.stop();
            }
            if (subscribed != null) {
                subscribed.stop();
            }
        }
    }
}
