/*
 * Tests room and channel flows built on PCastExpress. In the first test one RoomExpress publishes
 * into a room it creates by alias, while another joins by that alias and subscribes to the
 * presenter's member stream. In the second, a ChannelExpress creates a channel and publishes into
 * it twice, and a viewer of the channel is handed a new subscriber for each publish. Each side
 * uses its own RoomExpress with its own issued token. Every step idles the main looper before the
 * next step depends on its callbacks.
 */
package com.brameren.express;

import static com.brameren.express.ExpressHost.idle;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.brameren.room.Member;
import com.brameren.room.MemberRole;
import com.brameren.room.RoomServiceFactory;
import com.brameren.room.RoomType;
import com.brameren.room.Stream;
import com.brameren.room.StreamType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoomExpressTest {
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        ExpressHost.setUp();
    }

    /**
     * Each call issues a fresh token and builds a separate express, so presenter and viewer never
     * share one.
     */
    private static RoomExpress roomExpress() {
        return RoomExpressFactory.createRoomExpress(RoomExpressFactory.createRoomExpressOptionsBuilder()
                .withPCastExpressOptions(ExpressHost.options(ExpressHost.authenticationToken())).buildRoomExpressOptions());
    }

    @Test
    public void memberPublishesToARoomAndASecondMemberSubscribesToThatMemberStream() {
        final RoomExpress presenter = roomExpress();
        final ExpressPublisher[] published = new ExpressPublisher[1];
        // The room's alias studio is what the viewer joins by below. The presenter role and USER
        // stream type show up on the member and stream the viewer observes.
        presenter.publishToRoom(RoomExpressFactory.createPublishToRoomOptionsBuilder()
                .withRoomOptions(RoomServiceFactory.createRoomOptionsBuilder().withName("Studio").withAlias("studio")
                        .withType(RoomType.MULTI_PARTY_CHAT).buildRoomOptions())
                .withScreenName("Ann").withMemberRole(MemberRole.PRESENTER).withStreamType(StreamType.USER)
                .withWildcardTokens().withPublishOptions(ExpressHost.publishOptions().buildPublishOptions())
                .buildPublishToRoomOptions(), (status, publisher) -> {
                    events.add("publish " + status);
                    published[0] = publisher;
                });
        idle();

        final RoomExpress viewer = roomExpress();
        final Member[][] members = new Member[1][];
        // The third callback receives the member list whenever it changes, and the array keeps
        // only the latest list.
        viewer.joinRoom(RoomExpressFactory.createJoinRoomOptionsBuilder().withRoomAlias("studio").withScreenName("Bob")
                        .withRole(MemberRole.AUDIENCE).buildJoinRoomOptions(),
                (status, roomService) -> events.add("join " + status), changed -> members[0] = changed);
        idle();
        // The list holds two members, Ann and Bob, and Ann is expected at index 0.
        final Member ann = members[0][0];
        final Stream annStream = ann.getObservableStreams().getValue()[0];
        // Records the status, the track count and whether a renderer came back.
        final PCastExpress.SubscribeCallback subscribed = (status, subscriber, renderer) ->
                events.add("subscribe " + status + " " + subscriber.getTracks().length + " " + (renderer != null));
        // The subscription without withRenderer() gets a renderer and the one with it does not,
        // giving true and then false in the expected events.
        viewer.subscribeToMemberStream(annStream, RoomExpressFactory.createSubscribeToMemberStreamOptionsBuilder()
                .buildSubscribeToMemberStreamOptions(), subscribed);
        viewer.subscribeToMemberStream(annStream, RoomExpressFactory.createSubscribeToMemberStreamOptionsBuilder()
                .withRenderer().buildSubscribeToMemberStreamOptions(), subscribed);
        idle();

        assertEquals(Arrays.asList("publish OK", "join OK", "subscribe OK 2 true", "subscribe OK 2 false"), events);
        assertEquals(2, members[0].length);
        assertEquals("Ann", ann.getObservableScreenName().getValue());
        assertEquals(MemberRole.PRESENTER, ann.getObservableRole().getValue());
        // The member stream's URI carries the publisher's stream id as its last path segment.
        assertEquals(published[0].getStreamId(), Uri.parse(annStream.getStreamUri()).getLastPathSegment());

        // Stopping the publisher removes the stream from Ann's observable streams once the looper
        // is idled.
        published[0].stop();
        idle();
        assertEquals(0, ann.getObservableStreams().getValue().length);
    }

    @Test
    public void channelIsCreatedPublishedToAndJoinedWithThePresenterStreamWatchedAsItChanges() {
        // Null options, with an existing RoomExpress to build on.
        final ChannelExpress presenter = ChannelExpressFactory.createChannelExpress(null, roomExpress());
        final String[] channelId = new String[1];
        presenter.createChannel(RoomServiceFactory.createChannelOptionsBuilder().withName("News").withAlias("news")
                .buildChannelOptions(), (status, channel) -> {
                    // The created room reports CHANNEL as its type, and its id is kept for
                    // publishing.
                    events.add("create " + status + " " + channel.getObservableType().getValue());
                    channelId[0] = channel.getRoomId();
                });
        idle();
        final PublishToChannelOptions publishOptions = ChannelExpressFactory.createPublishToChannelOptionsBuilder()
                .withChannelId(channelId[0]).withPublishOptions(ExpressHost.publishOptions().buildPublishOptions())
                .buildPublishToChannelOptions();
        final List<String> streamIds = new ArrayList<>();
        // The first publish happens before any viewer joins.
        presenter.publishToChannel(publishOptions, (status, publisher) -> streamIds.add(publisher.getStreamId()));
        idle();

        final ChannelExpress viewer = ChannelExpressFactory.createChannelExpress(ChannelExpressFactory
                .createChannelExpressOptionsBuilder().withRoomExpressOptions(RoomExpressFactory.createRoomExpressOptionsBuilder()
                        .withPCastExpressOptions(ExpressHost.options(ExpressHost.authenticationToken())).buildRoomExpressOptions())
                .buildChannelExpressOptions());
        final List<ExpressSubscriber> subscribers = new ArrayList<>();
        // Joins by the channel alias with withRenderer(). The third callback fires for each
        // presenter stream the viewer is handed, each time with a renderer.
        viewer.joinChannel(ChannelExpressFactory.createJoinChannelOptionsBuilder()
                        .withJoinRoomOptions(RoomExpressFactory.createJoinRoomOptionsBuilder().withRoomAlias("news").buildJoinRoomOptions())
                        .withRenderer().buildJoinChannelOptions(),
                (status, roomService) -> events.add("join " + status),
                (status, subscriber, renderer) -> {
                    events.add("subscribe " + status + " " + (renderer != null));
                    subscribers.add(subscriber);
                });
        idle();
        // Publishing again with the same options starts a new stream, and the viewer gets a second
        // subscribe callback for it without rejoining.
        presenter.publishToChannel(publishOptions, (status, publisher) -> streamIds.add(publisher.getStreamId()));
        idle();

        assertEquals(Arrays.asList("create OK CHANNEL", "join OK", "subscribe OK true", "subscribe OK true"), events);
        assertEquals(2, streamIds.size());
        assertEquals(2, subscribers.size());
    }
}
