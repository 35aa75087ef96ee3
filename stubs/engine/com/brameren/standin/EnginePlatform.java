/*
 * Stand-in for the native engine's platform (the streaming servers that the engine is a client of).
 * Not the real engine: one in-memory platform per process that the engine stand-in's shadows share.
 * It keeps issued tokens, sessions, live streams and the log; rooms and chat are in its RoomDirectory.
 * Every answer is computed from what callers did before.
 */
package com.brameren.standin;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class EnginePlatform {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final StringBuilder log = new StringBuilder();
    private static final Map<String, Token> tokens = new HashMap<>();
    private static final Map<String, Session> sessions = new HashMap<>();
    private static final Map<String, LiveStream> streams = new LinkedHashMap<>();
    private static final Map<Long, Runnable> releaseHooks = new HashMap<>();
    private static final Map<Object, Map<String, Object>> values = new WeakHashMap<>();

    private EnginePlatform() {
    }

    /** A new native handle. */
    public static long newHandle() {
        return nextHandle.getAndIncrement();
    }

    /** Hands out a Java object of the SDK through its private (long) constructor, with a new handle. */
    public static <T> T create(Class<T> type) {
        return ReflectionHelpers.callConstructor(type, ClassParameter.from(long.class, newHandle()));
    }

    /** Delivers a result on the main looper, as the engine does. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** What the engine keeps of an object that it handed out (options carry what was set). */
    public static synchronized Map<String, Object> values(Object object) {
        Map<String, Object> map = values.get(object);
        if (map == null) {
            map = Collections.synchronizedMap(new HashMap<String, Object>());
            values.put(object, map);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static <T> T value(Object object, String key) {
        return object == null ? null : (T) values(object).get(key);
    }

    // ---- handles ----

    /** Runs when the object behind the handle is released (JavaObject.dispose). */
    public static synchronized void onRelease(long handle, Runnable hook) {
        releaseHooks.put(handle, hook);
    }

    public static void release(long handle) {
        Runnable hook;
        synchronized (EnginePlatform.class) {
            hook = releaseHooks.remove(handle);
        }
        if (hook != null) {
            hook.run();
        }
    }

    // ---- log ----

    public static synchronized void log(String level, String message) {
        log.append(level).append(' ').append(message).append('\n');
    }

    public static synchronized String logText() {
        return log.toString();
    }

    // ---- tokens ----

    /** What a token grants; the platform reads it back from the token it issued. */
    public static final class Token {
        public enum Kind { AUTHENTICATION, STREAM }

        public final Kind kind;
        public final String applicationId;
        /** For stream tokens: the session that may publish with it, or the stream that may be watched. */
        public final String id;
        public final String origin;
        public final List<String> tags;

        public Token(Kind kind, String applicationId, String id, String origin, String[] tags) {
            this.kind = kind;
            this.applicationId = applicationId;
            this.id = id;
            this.origin = origin;
            this.tags = tags == null ? Collections.<String>emptyList() : Arrays.asList(tags.clone());
        }
    }

    public static synchronized String issue(Token token) {
        final String text = "DIGEST:" + UUID.randomUUID();
        tokens.put(text, token);
        return text;
    }

    /** The token as issued, or null for one that the platform did not issue. */
    public static synchronized Token read(String token) {
        return token == null ? null : tokens.get(token);
    }

    // ---- sessions ----

    public static final class Session {
        public final String id;
        public final String applicationId;
        public boolean ended;
        /** Run when the session ends (publishers stop, rooms are left). */
        public final List<Runnable> onEnded = new ArrayList<>();

        Session(String id, String applicationId) {
            this.id = id;
            this.applicationId = applicationId;
        }
    }

    public static synchronized Session openSession(String applicationId) {
        final Session session = new Session("session-" + UUID.randomUUID(), applicationId);
        sessions.put(session.id, session);
        return session;
    }

    public static synchronized Session session(String id) {
        return id == null ? null : sessions.get(id);
    }

    public static void endSession(Session session) {
        final List<Runnable> hooks;
        synchronized (EnginePlatform.class) {
            if (session.ended) {
                return;
            }
            session.ended = true;
            hooks = new ArrayList<>(session.onEnded);
            session.onEnded.clear();
        }
        for (Runnable hook : hooks) {
            hook.run();
        }
    }

    // ---- live streams ----

    public static final class LiveStream {
        public final String id;
        public final String applicationId;
        public final String sessionId;
        public final List<String> tags;
        public final List<String> capabilities;
        /** The media that the stream carries, as the media stand-in keeps it. */
        public Object source;
        public boolean ended;
        /** Run once when the stream ends, with its reason and detail. */
        public final List<EndedListener> onEnded = new ArrayList<>();

        LiveStream(String id, String applicationId, String sessionId, List<String> tags, List<String> capabilities) {
            this.id = id;
            this.applicationId = applicationId;
            this.sessionId = sessionId;
            this.tags = tags;
            this.capabilities = capabilities;
        }
    }

    public interface EndedListener {
        void onEnded(Object reason, String detail);
    }

    public static synchronized LiveStream addStream(Session session, String[] tags, String[] capabilities, Object source) {
        final LiveStream stream = new LiveStream("stream-" + UUID.randomUUID(), session.applicationId, session.id,
                tags == null ? Collections.<String>emptyList() : Arrays.asList(tags.clone()),
                capabilities == null ? Collections.<String>emptyList() : Arrays.asList(capabilities.clone()));
        stream.source = source;
        streams.put(stream.id, stream);
        return stream;
    }

    /** The live stream with this ID, or null when there is none or it has ended. */
    public static synchronized LiveStream liveStream(String id) {
        final LiveStream stream = id == null ? null : streams.get(id);
        return stream == null || stream.ended ? null : stream;
    }

    public static void endStream(LiveStream stream, Object reason, String detail) {
        final List<EndedListener> listeners;
        synchronized (EnginePlatform.class) {
            if (stream.ended) {
                return;
            }
            stream.ended = true;
            listeners = new ArrayList<>(stream.onEnded);
            stream.onEnded.clear();
        }
        for (EndedListener listener : listeners) {
            listener.onEnded(reason, detail);
        }
    }

    /** IDs of the application's live streams that carry the tag (any, when null), at most limit. */
    public static synchronized String[] listStreams(String applicationId, String tag, int limit) {
        final List<String> ids = new ArrayList<>();
        for (LiveStream stream : streams.values()) {
            if (ids.size() >= limit) {
                break;
            }
            if (!stream.ended && stream.applicationId.equals(applicationId) && (tag == null || stream.tags.contains(tag))) {
                ids.add(stream.id);
            }
        }
        return ids.toArray(new String[0]);
    }

    // ---- rooms and chat: rooms by ID and alias, members, their streams, chat history ----

    public static final RoomDirectory rooms = new RoomDirectory();
}
