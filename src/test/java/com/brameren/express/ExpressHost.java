/*
 * Shared Robolectric setup for the express tests. It installs the application context and a
 * back-facing camera with continuous-video focus, drives the main looper, and builds options from
 * a token issued through PCastAdmin. setUp must run before any express or admin object is created.
 * Each asynchronous call is followed by idle or idleFor so that its callbacks fire.
 */
package com.brameren.express;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.brameren.environment.android.AndroidContext;
import com.brameren.pcast.PCastAdmin;
import com.brameren.pcast.PCastFactory;
import com.brameren.pcast.UserMediaOptions;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

/** The host as the express tests set it up: a phone with a back camera, and the app's credentials. */
final class ExpressHost {
    private ExpressHost() {
    }

    static void setUp() {
        AndroidContext.setContext(RuntimeEnvironment.getApplication());
        final Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing; it is then opened once so its parameters can be
        // changed, and released again.
        ShadowCamera.addCameraInfo(0, info);
        final Camera camera = Camera.open(0);
        shadowOf(camera.getParameters()).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        camera.release();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    /** An authentication token as the app's backend gets it for the application. */
    static String authenticationToken() {
        final PCastAdmin admin = PCastFactory.createPCastAdmin();
        admin.initialize();
        final String[] token = new String[1];
        // The callback only runs when the main looper is idled, so token[0] stays null until idle
        // returns.
        admin.issueAuthenticationToken("app", "secret", (p, status, issued) -> token[0] = issued);
        idle();
        return token[0];
    }

    static PCastExpressOptions options(String authenticationToken) {
        return PCastExpressFactory.createPCastExpressOptionsBuilder()
                .withAuthenticationToken(authenticationToken)
                .withUnrecoverableErrorCallback((status, description) -> {
                    // Any unrecoverable error fails the test at once with its status and
                    // description.
                    throw new AssertionError(status + " " + description);
                })
                .buildPCastExpressOptions();
    }

    /** Publish options capturing the microphone and the camera. */
    static PublishOptionsBuilder publishOptions() {
        return PCastExpressFactory.createPublishOptionsBuilder().withMediaConstraints(new UserMediaOptions());
    }
}
