/*
 * Drives the app's launch chain through SplashScreen against the StandInServer from Harness. It
 * covers a first launch that reaches MainPage's feed, the splash labels, and each failing step
 * that halts the chain in its own AlertDialog. The server records every request path in
 * settings.requests, and its settings fields (updates, updateBody, refuseConfig) steer its
 * answers, so each test sets them before the launch that should see them. ShadowDialog's dialog
 * list and ShadowActivity's started intents and permission requests are how the tests observe the
 * app. A SettingsStore over the same context shows what the app saved.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrifen.repostforinstagram.musicallyvideodownload.activity.MainPage;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.SplashScreen;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Device;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.SettingsStore;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.VideoUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * These are passed back as the requested permissions when the test answers the pending request
     * itself; each entry pairs by position with the result array.
     */
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    @Test
    public void firstLaunchReachesTheFeed() {
        StandInServer server = Harness.server();
        MainPage main = Harness.launchToMain();
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        // Waits until the adapter exists and holds at least 13 items, so the launch chain has
        // finished and the request log read next holds its first entries.
        Harness.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 13);
        String pkg = main.getPackageName();
        List<String> requests = server.settings.requests;
        // The first three requests must be in exactly this order: the update check, then config,
        // then cookies, each naming the package. Later requests are not checked.
        assertTrue(requests.get(0).equals("/update/" + pkg) && requests.get(1).startsWith("/config?client=" + pkg)
                && requests.get(2).startsWith("/cookies?client=" + pkg));
        SettingsStore store = new SettingsStore(main);
        assertEquals(VideoUtils.APP_TYPE_MUSICALLY, store.getAppType());
        assertTrue(store.getSaveFolder().endsWith("DCIM/" + pkg));
        assertEquals(1, store.getTosState());
        // the served config and the fresh cookies: the logged-in musically values
        Device device = store.getSavedDevice();
        assertEquals(server.base(), device.host);
        assertEquals("&aid=1233&app_name=musical_ly&login=1", device.param);
        assertTrue(device.cookies.startsWith("sessionid=") && !device.cookies.contains("guest"));
        // App replaced the platform serif with the bundled font
        assertNotEquals(Typeface.create("serif", Typeface.NORMAL), Typeface.SERIF);

        // a second launch goes straight through: no terms dialog this time
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Counting shown dialogs before and after the relaunch proves that no dialog, the terms
        // one included, appeared once the first run had stored a ToS state of 1.
        SplashScreen again = Harness.launchSplash().get();
        assertEquals(MainPage.class.getName(), Harness.nextStarted(again).getComponent().getClassName());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void splashShowsNameAndVersion() {
        // setup() runs create, start, postCreate, resume and visible, so the labels are filled in
        // without Harness and without waiting on the server.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        String name = splash.getString(R.string.app_name);
        assertEquals(name, ((TextView) splash.findViewById(R.id.app_name)).getText().toString());
        // The version label is the version resource formatted with the app name and "2.0", so a
        // change in either the format arguments or the app's version breaks this assertion.
        assertEquals(splash.getString(R.string.version, name, "2.0"), ((TextView) splash.findViewById(R.id.app_version)).getText().toString());
    }

    /** Each failing step stops the chain in its own dialog; Update and Retry do what they say. */
    @Test
    public void failuresEndInTheirDialogs() {
        // not installed by the store: only Exit, and the servers never hear from the app
        StandInServer server = Harness.server();
        SplashScreen splash = Harness.launchSplash().get();
        AlertDialog dialog = Harness.waitForDialog();
        assertEquals(splash.getString(R.string.unauthorization), message(dialog));
        // The positive button exists but is hidden, which leaves Exit as the only choice. The
        // empty request log proves the check ran before any network call.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        assertTrue(server.settings.requests.isEmpty());

        // an update notice for this package: its message, and Update opens its URL
        Harness.installFromStore();
        // Stores the ToS state that a finished first launch leaves, so this launch goes straight
        // to the update check.
        new SettingsStore(Harness.app()).setTosState(1);
        server.settings.updates.put(splash.getPackageName(), new StandInServer.Notice("Version 3 is out", "http://127.0.0.1/app"));
        splash = Harness.launchSplash().get();
        // The unauthorization dialog stays the latest until a new one shows, so nextDialog waits
        // for a different dialog instead of reading getLatestDialog at once.
        dialog = nextDialog(dialog);
        assertEquals("Version 3 is out", message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent view = Harness.nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/app"), view.getData());

        // an update answer that is not JSON is no update: on to storage, which is denied:
        // permission_rejected, and Retry asks again
        server.settings.updates.clear();
        server.settings.updateBody = "<html>Service Unavailable</html>";
        splash = Harness.launchSplash().get();
        ShadowActivity shadow = shadowOf(splash);
        // The permission request comes only after the server's update answer arrives, so the test
        // waits for it instead of reading it immediately.
        Harness.waitUntil(() -> shadow.getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // Robolectric does not answer permission requests itself, so the callback is called
        // directly; -1 is PackageManager.PERMISSION_DENIED for both permissions.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        dialog = nextDialog(dialog);
        assertEquals(splash.getString(R.string.permission_rejected), message(dialog));
        assertEquals(splash.getString(R.string.retry), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The identity comparison with the earlier request object proves that Retry made a new
        // request rather than leaving the old one, and the new request's code is 123.
        Harness.waitUntil(() -> shadow.getLastRequestedPermission() != asked);
        assertEquals(123, shadow.getLastRequestedPermission().requestCode);

        // granted now, but the server refuses the config: config_failed, and Retry gets through
        server.settings.refuseConfig = 403;
        Harness.grantStorage();
        // Answers the request pending under code 123 with 0, PERMISSION_GRANTED, for both
        // permissions.
        splash.onRequestPermissionsResult(123, STORAGE, new int[]{0, 0});
        dialog = nextDialog(dialog);
        assertEquals(splash.getString(R.string.config_failed), message(dialog));
        // Only the first config attempt sees the 403. Clearing it before Retry lets the repeated
        // request succeed, so the chain goes on to MainPage.
        server.settings.refuseConfig = 0;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainPage.class.getName(), Harness.nextStarted(splash).getComponent().getClassName());
    }

    /** The next dialog shown after the given one. */
    private static AlertDialog nextDialog(Dialog previous) {
        // The isShowing check keeps a dialog that was shown and already dismissed from being taken
        // as the next one.
        Harness.waitUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // Reads the platform's standard message view. A dialog without a message makes the cast
        // give null, and getText then throws NullPointerException.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
