/*
 * HTTP fixture for playback tests, built on the JDK HttpServer and a raw socket. The main server
 * answers from the bodies map and counts hits for every path, whether served or not. A second
 * loopback socket answers any request with a 204 and no Date header. A port that was bound and
 * then closed gives the unreachable URL. serveLiveStream fills the map and lists the three time
 * URLs in that order. waitUntil lets tests poll state that player threads change.
 */
package com.brameren.media.android;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;

/**
 * Serves a small live DASH presentation on 127.0.0.1 (an MPD with a SegmentTemplate and an http-head UTCTiming element
 * whose first time URL is unreachable and whose second answers without a Date header, its time URL and its first
 * segment) and counts the requests per path. Unknown paths answer 404.
 */
public final class DashTestServer implements Closeable {
    public static final String MANIFEST_PATH = "/live/stream.mpd";
    public static final String SEGMENT_PATH = "/live/video-1.m4s";
    public static final String TIME_PATH = "/live/time";

    public final String base;
    private final String unreachableBase;
    private final HttpServer server;
    /**
     * Backlog 50 on the loopback address. It is answered by the daemon thread started in the
     * constructor, and closing it ends that thread's loop.
     */
    private final ServerSocket undatedTimeServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    /**
     * Both maps are concurrent because the handler runs on the server's thread while tests call
     * serve and hits from the test thread.
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    public DashTestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            // Counted before the lookup, so paths that get 404 show up in hits too.
            hits.computeIfAbsent(path, key -> new AtomicInteger()).incrementAndGet();
            // Drains the request body before answering.
            exchange.getRequestBody().readAllBytes();
            final byte[] body = bodies.get(path);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                // A zero-length body is announced as -1, which HttpServer takes as no response
                // body. The empty TIME_PATH body takes this branch.
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                try (OutputStream output = exchange.getResponseBody()) {
                    output.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Binds an ephemeral port only to learn its number, then closes it, so unreachableBase
        // points at a port this fixture does not listen on.
        try (ServerSocket socket = new ServerSocket(0)) {
            unreachableBase = "http://127.0.0.1:" + socket.getLocalPort();
        }
        final Thread undated = new Thread(() -> {
            while (!undatedTimeServer.isClosed()) {
                try (Socket client = undatedTimeServer.accept()) {
                    final BufferedReader request = new BufferedReader(
                            new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                    // Reads up to the blank line that ends the headers; any request body is
                    // ignored.
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                        // the request line and headers
                    }
                    // Writes a 204 with Connection: close and no Date header, and the try then
                    // closes the socket.
                    client.getOutputStream().write(
                            "HTTP/1.1 204 No Content\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    // the server closed, or a client went away
                }
            }
        }, "Undated time server");
        // Daemon, so this thread does not keep the JVM alive if close is never called.
        undated.setDaemon(true);
        undated.start();
    }

    /**
     * Serves the presentation, naming a Widevine license URL when one is given, and returns the manifest URL.
     */
    public String serveLiveStream(String licenseUrl) {
        // The time path serves an empty body, so the last UTCTiming URL answers 200 with no
        // content.
        serve(TIME_PATH, "");
        // The segment is 4096 zero bytes. Only video-1 is served, so later segment numbers get
        // 404.
        bodies.put(SEGMENT_PATH, new byte[4096]);
        // The license element appears only when licenseUrl is non-null. The UTCTiming value lists
        // three space-separated URLs: the closed port, the undated 204 server, then this server.
        serve(MANIFEST_PATH, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"dynamic\""
                + " availabilityStartTime=\"2024-01-01T00:00:00Z\" minBufferTime=\"PT2S\""
                + " suggestedPresentationDelay=\"PT4S\">\n"
                + " <Period id=\"0\" start=\"PT0S\">\n"
                + "  <AdaptationSet mimeType=\"video/mp4\">\n"
                + (licenseUrl == null ? "" : "   <ContentProtection"
                + " schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\""
                + " widevineLicenseServerUrl=\"" + licenseUrl + "\"/>\n")
                + "   <SegmentTemplate timescale=\"1000\" duration=\"2000\" startNumber=\"1\""
                + " media=\"video-$Number$.m4s\"/>\n"
                + "   <Representation id=\"v1\" bandwidth=\"500000\" width=\"640\" height=\"360\""
                + " codecs=\"avc1.42c01e\"/>\n"
                + "  </AdaptationSet>\n"
                + " </Period>\n"
                + " <UTCTiming schemeIdUri=\"urn:mpeg:dash:utc:http-head:2014\" value=\"" + unreachableBase + TIME_PATH
                + " http://127.0.0.1:" + undatedTimeServer.getLocalPort() + TIME_PATH + " " + base + TIME_PATH + "\"/>\n"
                + "</MPD>\n");
        return base + MANIFEST_PATH;
    }

    /**
     * Replaces any earlier body for the path. An empty string makes the path answer 200 with no
     * body.
     */
    public void serve(String path, String body) {
        bodies.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public int hits(String path) {
        final AtomicInteger count = hits.get(path);
        // Zero for paths never requested.
        return count == null ? 0 : count.get();
    }

    @Override
    public void close() {
        // Delay 0 stops HttpServer without waiting for exchanges still in progress.
        server.stop(0);
        try {
            undatedTimeServer.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * Waits up to 10 seconds for the condition, idling the main looper in between when asked to.
     */
    public static void waitUntil(BooleanSupplier condition, boolean idleMainLooper) throws InterruptedException {
        // 1000 rounds of 10 ms sleep give the 10-second limit. Idling between checks delivers
        // callbacks that player threads post to the main looper.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            if (idleMainLooper) {
                ShadowLooper.idleMainLooper();
            }
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that turns true during the last sleep
        // still passes.
        if (!condition.getAsBoolean()) {
            fail("Timed out");
        }
    }
}
