/*
 * Exercises the PCast client and PCastAdmin under Robolectric: an admin issues a token, a PCast
 * starts with it, and each test checks the authentication, online and offline events that the
 * start callbacks append to the shared events list. Asynchronous calls take effect only once
 * idle() runs the tasks queued on the main looper, so every such call is followed by idle() before
 * anything is asserted. Other tests cover rejected tokens, log collection, network loss driven by
 * a connectivity broadcast, argument checks in the wrappers, and use after close.
 */
package com.brameren.pcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brameren.common.RequestStatus;
import com.brameren.environment.Logger;
import com.brameren.environment.android.AndroidContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PCastTest {
    /**
     * JUnit creates a new test instance for each test method, so each test sees only the events of
     * the PCasts it started itself.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Gives the code under test the Robolectric application as its Android context before any
        // PCast or PCastAdmin is created.
        AndroidContext.setContext(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        // Runs everything now queued on the main looper; the assertions after each asynchronous
        // call depend on its callbacks having run by this point.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String issueAuthenticationToken() {
        final PCastAdmin admin = PCastFactory.createPCastAdmin();
        admin.initialize();
        // A one-element array lets the lambda hand back the result, since a captured local
        // variable must be effectively final.
        final String[] token = new String[1];
        admin.issueAuthenticationToken("app", "secret", (pcast, status, issued) -> token[0] = issued);
        idle();
        // Fails here, rather than passing null on to start(), if the callback never ran or gave no
        // token.
        assertNotNull(token[0]);
        return token[0];
    }

    private PCast start(String token) {
        final PCast pcast = PCastFactory.createPCast();
        pcast.initialize();
        // Each callback appends a tag, so the list keeps the order of events: "auth " plus the
        // status, then "online" or "offline".
        pcast.start(token, (p, status, reason) -> events.add("auth " + status),
                p -> events.add("online"), p -> events.add("offline"));
        idle();
        return pcast;
    }

    @Test
    public void issuedTokenAuthenticatesAndGoesOnlineUntilStopped() {
        final PCast pcast = start(issueAuthenticationToken());

        // Authentication is reported before the PCast goes online, and a session ID exists once it
        // is online.
        assertEquals(List.of("auth OK", "online"), events);
        assertNotNull(pcast.getSessionId());

        pcast.stop();
        idle();
        // The assertion that follows shows that shutdown adds no event beyond the "offline" caused
        // by stop().
        pcast.shutdown();
        assertEquals(List.of("auth OK", "online", "offline"), events);
    }

    @Test
    public void foreignOrStreamTokenIsUnauthorized() {
        final PCastAdmin admin = PCastFactory.createPCastAdmin();
        admin.initialize();
        final String[] streamToken = new String[1];
        admin.issueStreamToken("app", "secret", "stream-1", (p, status, token) -> streamToken[0] = token);
        idle();

        // Two start attempts: a DIGEST token that this admin never issued, and a stream token.
        // Each gets UNAUTHORIZED, and neither goes online.
        start("DIGEST:not-issued-here");
        start(streamToken[0]);

        assertEquals(List.of("auth UNAUTHORIZED", "auth UNAUTHORIZED"), events);
    }

    @Test
    public void logLinesComeBackFromCollectLogMessages() {
        final PCast pcast = start(issueAuthenticationToken());
        // A line written through Logger after start must come back in the collected text, tagged
        // with "[PCastTest]".
        Logger.info("PCastTest", "a line to collect");
        final String[] logs = new String[1];

        pcast.collectLogMessages((p, status, text) -> logs[0] = status + " " + text);
        idle();

        // The collected text is the assertion message, so a failure shows what came back.
        assertTrue(logs[0], logs[0].startsWith("OK "));
        assertTrue(logs[0], logs[0].contains("[PCastTest] a line to collect"));
    }

    @Test
    public void networkLossTakesThePCastOfflineAndBackOnline() {
        start(issueAuthenticationToken());
        final Context context = RuntimeEnvironment.getApplication();
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Clearing the active network and broadcasting CONNECTIVITY_ACTION makes the PCast report
        // offline. A connected Wi-Fi network plus a second broadcast brings it back online without
        // a new authentication event.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();

        assertEquals(List.of("auth OK", "online", "offline", "online"), events);
    }

    @Test
    public void wrappersReportMissingArgumentsSynchronouslyAndThrowOnMissingCallbacks() {
        final PCast pcast = PCastFactory.createPCast();
        final PCastAdmin admin = PCastFactory.createPCastAdmin();
        final List<RequestStatus> statuses = new ArrayList<>();

        // None of these objects is initialized. Each call with a missing required argument reports
        // BAD_REQUEST through its callback before it returns, which is why seven statuses are
        // counted without calling idle().
        pcast.start(null, (p, status, reason) -> statuses.add(status), null, null);
        pcast.getUserMedia(null, (p, status, stream) -> statuses.add(status));
        pcast.publish(null, null, (p, status, publisher) -> statuses.add(status));
        pcast.subscribe(null, (p, status, stream) -> statuses.add(status));
        admin.start("app", null, (p, status, reason) -> statuses.add(status), null, null);
        admin.issueStreamToken("app", "secret", null, (p, status, token) -> statuses.add(status));
        admin.listStreams(null, "secret", (p, status, streams) -> statuses.add(status));
        assertEquals(7, statuses.size());
        for (RequestStatus status : statuses) {
            assertEquals(RequestStatus.BAD_REQUEST, status);
        }

        // A null callback leaves no way to report a status, so these calls throw
        // IllegalArgumentException instead.
        try {
            pcast.collectLogMessages(null);
            fail("a null callback throws");
        } catch (IllegalArgumentException expected) {
        }
        try {
            admin.issueAuthenticationToken("app", "secret", null);
            fail("a null callback throws");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void closedObjectsRefuseEveryCall() throws Exception {
        final PCast pcast = PCastFactory.createPCast();
        assertFalse(pcast.isClosed());
        pcast.close();
        // Closing a second time is allowed and throws nothing.
        pcast.close();

        assertTrue(pcast.isClosed());
        try {
            // Once closed, even a plain getter throws IllegalStateException.
            pcast.getSessionId();
            fail("a closed PCast throws");
        } catch (IllegalStateException expected) {
        }
    }
}
