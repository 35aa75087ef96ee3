/*
 * Stand-in for the platform's room and chat services (the servers that the native engine's RoomService and
 * RoomChatService talk to). Not the real service: the in-memory rooms of EnginePlatform (EnginePlatform.rooms),
 * by ID and by alias per application, with their members, the members' streams and each room's chat history.
 * Changes reach the listeners of a room (the engine stand-in's room and chat services) on the main looper.
 */
package com.brameren.standin;

import com.brameren.common.RequestStatus;
import com.brameren.room.MemberRole;
import com.brameren.room.MemberState;
import com.brameren.room.RoomType;
import com.brameren.room.StreamType;
import com.brameren.room.TrackState;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class RoomDirectory {
    /** Keys of the values that room and channel options carry (EnginePlatform.values(options)). */
    public static final String NAME = "name";
    public static final String ALIAS = "alias";
    public static final String DESCRIPTION = "description";
    public static final String TYPE = "type";
    public static final String OPTIONS = "options";

    private final Map<String, RoomRecord> roomsById = new HashMap<>();
    private final Map<String, RoomRecord> roomsByAlias = new HashMap<>();
    private final Set<String> hookedSessions = new HashSet<>();

    /** A room as the platform keeps it. */
    public static final class RoomRecord {
        public final String id;
        public final String applicationId;
        public String alias;
        public String name;
        public String description;
        public RoomType type;
        public final String[] options;
        public String bridgeId = "";
        public String pin = "";
        public boolean destroyed;
        /** Counts the committed changes of the room's own properties. */
        public long version;
        public final Map<String, MemberRecord> members = new LinkedHashMap<>();
        public final List<ChatRecord> messages = new ArrayList<>();
        final Set<Listener> listeners = new LinkedHashSet<>();

        RoomRecord(String id, String applicationId, String[] options) {
            this.id = id;
            this.applicationId = applicationId;
            this.options = options;
        }
    }

    /** A member of a room. */
    public static final class MemberRecord {
        public final String sessionId;
        public String screenName;
        public MemberRole role;
        public MemberState state;
        public List<StreamRecord> streams;
        public Date lastUpdate;
        /** Counts the committed changes of the member. */
        public long version;

        public MemberRecord(String sessionId, String screenName, MemberRole role, MemberState state, List<StreamRecord> streams) {
            this.sessionId = sessionId;
            this.screenName = screenName;
            this.role = role;
            this.state = state;
            this.streams = streams;
            this.lastUpdate = new Date();
        }
    }

    /** A stream that a member announces. */
    public static final class StreamRecord {
        public final String uri;
        public final StreamType type;
        public final TrackState audioState;
        public final TrackState videoState;

        public StreamRecord(String uri, StreamType type, TrackState audioState, TrackState videoState) {
            this.uri = uri;
            this.type = type;
            this.audioState = audioState;
            this.videoState = videoState;
        }
    }

    /** A chat message with its sender as the sender was when sending. */
    public static final class ChatRecord {
        public final String id;
        public final Date timestamp;
        public final String sessionId;
        public final String screenName;
        public final MemberRole role;
        public final Date lastUpdate;
        public final String text;

        ChatRecord(String id, MemberRecord from, String text) {
            this.id = id;
            this.timestamp = new Date();
            this.sessionId = from.sessionId;
            this.screenName = from.screenName;
            this.role = from.role;
            this.lastUpdate = from.lastUpdate;
            this.text = text;
        }
    }

    /** Told on the main looper of changes to a room it listens to. */
    public interface Listener {
        default void roomChanged(RoomRecord room) {
        }

        default void messageAdded(RoomRecord room, ChatRecord message) {
        }
    }

    /** Answer to a request: its status and the room, if any. */
    public static final class Result {
        public final RequestStatus status;
        public final RoomRecord room;

        Result(RequestStatus status, RoomRecord room) {
            this.status = status;
            this.room = room;
        }
    }

    private static String aliasKey(String applicationId, String alias) {
        return applicationId + '\n' + alias;
    }

    /**
     * Creates a room of the application with the option values. An alias already taken answers with the
     * existing room when it is of the same type, else CONFLICT. Without an alias the room's ID is its alias;
     * without a type it is a MULTI_PARTY_CHAT.
     */
    public synchronized Result createRoom(String applicationId, Map<String, Object> values) {
        final RoomType type = values.get(TYPE) == null ? RoomType.MULTI_PARTY_CHAT : (RoomType) values.get(TYPE);
        final String alias = (String) values.get(ALIAS);
        if (alias != null) {
            final RoomRecord existing = roomsByAlias.get(aliasKey(applicationId, alias));
            if (existing != null) {
                return existing.type == type ? new Result(RequestStatus.OK, existing) : new Result(RequestStatus.CONFLICT, null);
            }
        }
        final String[] options = (String[]) values.get(OPTIONS);
        final RoomRecord room = new RoomRecord("room-" + UUID.randomUUID(), applicationId,
                options == null ? null : options.clone());
        room.alias = alias == null ? room.id : alias;
        room.name = values.get(NAME) == null ? "" : (String) values.get(NAME);
        room.description = values.get(DESCRIPTION) == null ? "" : (String) values.get(DESCRIPTION);
        room.type = type;
        roomsById.put(room.id, room);
        roomsByAlias.put(aliasKey(applicationId, room.alias), room);
        return new Result(RequestStatus.OK, room);
    }

    /** The application's room with this ID or alias, or null. */
    public synchronized RoomRecord find(String applicationId, String roomIdOrAlias) {
        final RoomRecord byId = roomIdOrAlias == null ? null : roomsById.get(roomIdOrAlias);
        if (byId != null && byId.applicationId.equals(applicationId)) {
            return byId;
        }
        return roomIdOrAlias == null ? null : roomsByAlias.get(aliasKey(applicationId, roomIdOrAlias));
    }

    /** The room with this ID while it exists, or null. */
    public synchronized RoomRecord room(String roomId) {
        return roomId == null ? null : roomsById.get(roomId);
    }

    public synchronized void listen(RoomRecord room, Listener listener) {
        room.listeners.add(listener);
    }

    /** Copies of the room's members, in the order they joined. */
    public synchronized List<MemberRecord> members(RoomRecord room) {
        return new ArrayList<>(room.members.values());
    }

    public synchronized MemberRecord member(String roomId, String sessionId) {
        final RoomRecord room = room(roomId);
        return room == null ? null : room.members.get(sessionId);
    }

    /** The member joins the room, leaving any other room of its session; the session's end leaves them all. */
    public void join(RoomRecord room, final EnginePlatform.Session session, MemberRecord member) {
        final List<RoomRecord> left = new ArrayList<>();
        final boolean hook;
        synchronized (this) {
            for (RoomRecord other : roomsById.values()) {
                if (other != room && other.members.remove(member.sessionId) != null) {
                    left.add(other);
                }
            }
            final MemberRecord replaced = room.members.put(member.sessionId, member);
            if (replaced != null) {
                member.version = replaced.version + 1;
            }
            left.add(room);
            hook = hookedSessions.add(session.id);
        }
        if (hook) {
            synchronized (EnginePlatform.class) {
                session.onEnded.add(new Runnable() {
                    @Override
                    public void run() {
                        leaveAll(session.id);
                    }
                });
            }
        }
        for (RoomRecord changed : left) {
            changed(changed);
        }
    }

    /** The member leaves the room; false when it was not in it. */
    public boolean leave(RoomRecord room, String sessionId) {
        synchronized (this) {
            if (room.members.remove(sessionId) == null) {
                return false;
            }
        }
        changed(room);
        return true;
    }

    void leaveAll(String sessionId) {
        final List<RoomRecord> left = new ArrayList<>();
        synchronized (this) {
            for (RoomRecord room : roomsById.values()) {
                if (room.members.remove(sessionId) != null) {
                    left.add(room);
                }
            }
        }
        for (RoomRecord room : left) {
            changed(room);
        }
    }

    /** The room ends for all its members; its ID and alias are free again. */
    public void destroy(RoomRecord room) {
        synchronized (this) {
            room.destroyed = true;
            room.members.clear();
            roomsById.remove(room.id);
            roomsByAlias.remove(aliasKey(room.applicationId, room.alias));
        }
        changed(room);
    }

    /** Publishes the room's properties; CONFLICT when the alias belongs to another room, GONE when destroyed. */
    public RequestStatus commitRoom(RoomRecord room, String alias, String name, String description, RoomType type,
                             String bridgeId, String pin) {
        synchronized (this) {
            if (room.destroyed) {
                return RequestStatus.GONE;
            }
            final RoomRecord owner = roomsByAlias.get(aliasKey(room.applicationId, alias));
            if (owner != null && owner != room) {
                return RequestStatus.CONFLICT;
            }
            roomsByAlias.remove(aliasKey(room.applicationId, room.alias));
            roomsByAlias.put(aliasKey(room.applicationId, alias), room);
            room.alias = alias;
            room.name = name;
            room.description = description;
            room.type = type;
            room.bridgeId = bridgeId;
            room.pin = pin;
            room.version++;
        }
        changed(room);
        return RequestStatus.OK;
    }

    /** Publishes a member's properties; null when the member is no longer in the room. */
    public MemberRecord commitMember(String roomId, String sessionId, String screenName, MemberRole role,
                                     MemberState state, List<StreamRecord> streams) {
        final RoomRecord room;
        final MemberRecord member;
        synchronized (this) {
            room = room(roomId);
            member = room == null ? null : room.members.get(sessionId);
            if (member == null) {
                return null;
            }
            member.screenName = screenName;
            member.role = role;
            member.state = state;
            member.streams = streams;
            member.lastUpdate = new Date();
            member.version++;
        }
        changed(room);
        return member;
    }

    /** Adds a message from a member of the room to its history; null when the sender is not a member. */
    public ChatRecord addMessage(String roomId, String sessionId, String text) {
        final RoomRecord room;
        final ChatRecord message;
        final List<Listener> listeners;
        synchronized (this) {
            room = room(roomId);
            final MemberRecord from = room == null ? null : room.members.get(sessionId);
            if (from == null) {
                return null;
            }
            message = new ChatRecord("message-" + UUID.randomUUID(), from, text);
            room.messages.add(message);
            listeners = new ArrayList<>(room.listeners);
        }
        for (final Listener listener : listeners) {
            EnginePlatform.post(new Runnable() {
                @Override
                public void run() {
                    listener.messageAdded(room, message);
                }
            });
        }
        return message;
    }

    /** The last count messages of the room. */
    public synchronized List<ChatRecord> lastMessages(RoomRecord room, int count) {
        final int size = room.messages.size();
        return new ArrayList<>(room.messages.subList(Math.max(0, size - Math.max(0, count)), size));
    }

    /**
     * A page of the room's history: from the message with ID from (inclusive) onwards when from is given,
     * else the last messages; in both cases only messages before beforeMessageId when that is given; at most
     * count. Null when either ID is not in the history.
     */
    public synchronized List<ChatRecord> messages(RoomRecord room, int count, String from, String beforeMessageId) {
        final int start = from == null ? 0 : indexOf(room, from);
        final int end = beforeMessageId == null ? room.messages.size() : indexOf(room, beforeMessageId);
        if (start < 0 || end < 0) {
            return null;
        }
        final int limit = Math.max(0, count);
        final List<ChatRecord> page = from == null
                ? room.messages.subList(Math.max(start, end - limit), end)
                : room.messages.subList(start, Math.max(start, Math.min(end, start + limit)));
        return new ArrayList<>(page);
    }

    private static int indexOf(RoomRecord room, String messageId) {
        for (int i = 0; i < room.messages.size(); i++) {
            if (room.messages.get(i).id.equals(messageId)) {
                return i;
            }
        }
        return -1;
    }

    /** Tells the room's listeners of a change, on the main looper. */
    public void changed(final RoomRecord room) {
        final List<Listener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(room.listeners);
        }
        for (final Listener listener : listeners) {
            EnginePlatform.post(new Runnable() {
                @Override
                public void run() {
                    listener.roomChanged(room);
                }
            });
        }
    }
}
