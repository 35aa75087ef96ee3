/*
 * Exercises room chat end to end on Robolectric. In the first test two room services join the same
 * room, send messages and page through the history. In the second, a service that joined no room
 * shows chat as disabled. Each test starts room services through RoomTestSupport and creates chat
 * services from them. It then joins and calls idle() so that queued callbacks have run before it
 * asserts.
 */
package com.brameren.chat;

import static com.brameren.room.RoomTestSupport.createRoom;
import static com.brameren.room.RoomTestSupport.idle;
import static com.brameren.room.RoomTestSupport.join;
import static com.brameren.room.RoomTestSupport.startedRoomService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.brameren.common.RequestStatus;
import com.brameren.room.RoomService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoomChatServiceTest {
    /**
     * Collects the current text of each message in array order, so assertions compare plain
     * strings.
     */
    private static List<String> texts(ChatMessage[] messages) {
        final List<String> texts = new ArrayList<>();
        for (ChatMessage message : messages) {
            texts.add(message.getObservableMessage().getValue());
        }
        return texts;
    }

    @Test
    public void twoMembersChatAndPageThroughTheHistory() {
        final RoomService alice = startedRoomService();
        final RoomService bob = startedRoomService();
        final RoomChatService aliceChat = RoomChatServiceFactory.createRoomChatService(alice);
        // Bob's chat is created with 2, and the observable list read below holds only the last two
        // of the three messages sent.
        final RoomChatService bobChat = RoomChatServiceFactory.createRoomChatService(bob, 2);
        // Alice joins by the id of the room she created, and Bob joins with the same string the
        // room was created with, so both end up in one room.
        join(alice, createRoom(alice, "chat").getRoomId(), "Alice");
        join(bob, "chat", "Bob");
        assertTrue(bobChat.getObservableChatEnabled().getValue());

        final List<Object> sent = new ArrayList<>();
        // Only Alice's first send has a callback, so sent must hold exactly one status after
        // idling.
        aliceChat.sendMessageToRoom("hello", (status, messageId) -> sent.add(status));
        bobChat.sendMessageToRoom("hi Alice");
        aliceChat.sendMessageToRoom("how are you?");
        idle();

        assertEquals(List.of(RequestStatus.OK), sent);
        final ChatMessage[] latest = bobChat.getObservableChatMessages().getValue();
        assertEquals(List.of("hi Alice", "how are you?"), texts(latest));
        final ChatUser bobAsSender = latest[0].getObservableFrom().getValue();
        assertEquals(bob.getSelf().getSessionId(), bobAsSender.getSessionId());
        assertEquals("Bob", bobAsSender.getObservableScreenName().getValue());

        final List<Object> pages = new ArrayList<>();
        // With limit 2 and the newest message's id as third argument, the reply is hello and hi
        // Alice: the two messages before that id, not including it.
        aliceChat.getMessages(2, null, latest[1].getMessageId(), (s, messages, status) -> pages.add(texts(messages)));
        // With the id of hi Alice as second argument and limit 5, the reply starts at that
        // message, including it, and runs to the newest.
        aliceChat.getMessages(5, latest[0].getMessageId(), null, (s, messages, status) -> pages.add(texts(messages)));
        idle();
        assertEquals(List.of(List.of("hello", "hi Alice"), List.of("hi Alice", "how are you?")), pages);
    }

    @Test
    public void withoutARoomChatIsDisabledAndGettingMessagesNeedsACallback() {
        final RoomChatService chat = RoomChatServiceFactory.createRoomChatService(startedRoomService());
        final List<RequestStatus> statuses = new ArrayList<>();

        // No room was joined, so the send completes through its callback with NOT_READY rather
        // than throwing.
        chat.sendMessageToRoom("anyone?", (status, messageId) -> statuses.add(status));
        idle();

        assertEquals(List.of(RequestStatus.NOT_READY), statuses);
        assertEquals(false, chat.getObservableChatEnabled().getValue());
        // A null callback is rejected at the call itself with IllegalArgumentException, without
        // any idling.
        assertThrows(IllegalArgumentException.class, () -> chat.getMessages(10, null, null, null));
    }
}
