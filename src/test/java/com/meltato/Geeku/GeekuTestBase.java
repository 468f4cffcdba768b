package com.meltato.Geeku;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import geekuserver.GeekuServer;

/** Runs the app under Robolectric with the server stand-in answering at the app's own addresses. */
@RunWith(RobolectricTestRunner.class)
public abstract class GeekuTestBase {
    static GeekuServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new GeekuServer(443, Path.of("target/stub-keys/server.p12"), Path.of("stubs/server/seed.tsv"));
        }
        server.reset();
        server.appVersion = 8;
    }

    /** Lets the main looper run what the network and background threads hand it until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What LoginActivity stores for a signed-in account. */
    static void signedIn(int id, int type) {
        app().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE).edit()
                .putString("user_id", String.valueOf(id)).putString("user_type", String.valueOf(type)).commit();
    }

    /** The next screen that the app started, from any of its activities. */
    static Intent nextStarted() {
        return shadowOf((Application) app()).getNextStartedActivity();
    }

    /** The latest alert shown, once its message is the given one; then presses its button. */
    static void answer(String message, int button) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }
}
