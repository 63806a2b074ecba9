/*
 * Shared setup for the Robolectric tests, built around one server object that is started lazily
 * and reset to default settings on every server() call. Other helpers fake a store install and the
 * storage permission, and waitUntil polls a condition while driving the main looper. launchToMain
 * chains these steps: it sets the served flag, installs, grants, runs the splash until its fades
 * end, accepts the first alert dialog and starts the activity the splash launched. texts,
 * nextStarted and waitForDialog let tests read what screens show and which activities they start.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrifen.repostforinstagram.musicallyvideodownload.activity.MainPage;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.SplashScreen;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Shared test setup: the stand-in server, the store install, waiting and the launch chain. */
public final class Harness {
    /**
     * One instance for every test in the JVM, created on first use by server(), so tests reach it
     * only through server().
     */
    private static StandInServer server;

    private Harness() {
    }

    /** The stand-in server on the port that server.properties names, started once per JVM, reset per call. */
    public static StandInServer server() {
        if (server == null) {
            // The port is taken from the app.server URI in the test resource server.properties, so
            // the server listens where the app's configured address points. A missing or
            // unreadable file ends as IllegalStateException.
            try (InputStream in = Harness.class.getResourceAsStream("/server.properties")) {
                Properties settings = new Properties();
                settings.load(in);
                server = StandInServer.start(URI.create(settings.getProperty("app.server")).getPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Every setting a test may change is reset here, including the recorded requests, whether
        // or not the server was just created. Calling server() partway through a test therefore
        // undoes settings made earlier in it.
        server.settings.isGhost = false;
        server.settings.refuseConfig = 0;
        server.settings.pageLimit = 0;
        server.settings.updates.clear();
        server.settings.updateBody = null;
        server.settings.requests.clear();
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What a Play Store install leaves behind: the store as the installer. */
    public static void installFromStore() {
        // Sets the installer of the app's own package. launchToMain does this before the splash is
        // launched.
        app().getPackageManager().setInstallerPackageName(app().getPackageName(), "com.android.vending");
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        // Deadline is 10000 ms of wall-clock time. The condition is checked first, so one that
        // already holds returns without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass runs queued main-looper tasks, then sleeps 10 ms so work on other threads
            // can post its results. An interrupt fails the test instead of being swallowed.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the splash's fades run out, so its checks begin. */
    public static ActivityController<SplashScreen> launchSplash() {
        // setup() takes the activity through create, start and resume. The main looper is then
        // advanced by four seconds of Robolectric's clock, not real time.
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return splash;
    }

    public static AlertDialog waitForDialog() {
        // Both the type and isShowing are checked, so a dismissed or non-alert latest dialog keeps
        // the wait going.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The next activity the given one started, waited for. */
    public static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda hand the polled Intent out. getNextStartedActivity
        // consumes what it returns, so each started intent is seen once.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The activity is built fresh from the given intent instead of following a real
        // transition.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A store install with storage granted, through the splash and its terms dialog to MainPage. */
    public static MainPage launchToMain() {
        return launchToMain(false);
    }

    /** As launchToMain(), with the served is_ghost (the restricted mode) as given. */
    public static MainPage launchToMain(boolean restricted) {
        // Set after server() has reset the settings, so the flag is still in place when the splash
        // runs.
        server().settings.isGhost = restricted;
        installFromStore();
        grantStorage();
        SplashScreen splash = launchSplash().get();
        // Clicks the positive button of the first alert the splash shows. The splash's next
        // started intent is then started as MainPage, whatever component it names.
        waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return start(MainPage.class, nextStarted(splash));
    }

    /** Every text shown in the view tree. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only TextViews that are visible along with their ancestors count. The walk is
        // depth-first in child order, so the list follows layout order.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
