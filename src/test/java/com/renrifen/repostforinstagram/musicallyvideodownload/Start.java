/*
 * Launches SplashScreen with the server that Harness starts and prints what the screen shows
 * instead of asserting anything. After the launch it waits for either a dialog or a started
 * activity, and a timeout is tolerated. It then prints the window's texts, the message and visible
 * button labels of any AlertDialog still showing, and the short class name of the next started
 * activity. Nothing is asserted, so the run passes whatever the screen shows.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.renrifen.repostforinstagram.musicallyvideodownload.activity.SplashScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (mvn -B test -Dtest=Start; the default test run leaves this class out): the
 * stand-in server, then the launcher SplashScreen exactly as installed, run through the splash
 * time, and what the screen shows printed. Off the store it stops at the unauthorization dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        System.out.println("Stand-in server: " + Harness.server().base());
        SplashScreen splash = Harness.launchSplash().get();
        try {
            // Harness.waitUntil reports a timeout by throwing AssertionError. Catching it lets the
            // method still print the screen as it stands instead of failing.
            Harness.waitUntil(() -> ShadowDialog.getLatestDialog() != null || shadowOf(splash).peekNextStartedActivity() != null);
        } catch (AssertionError e) {
            System.out.println("(nothing more happened within ten seconds)");
        }
        System.out.println("Activity: " + splash.getClass().getSimpleName());
        System.out.println("Texts: " + Harness.texts(splash.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog keeps returning the last dialog even after it is dismissed, so isShowing
        // decides whether it is still on screen.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            List<String> buttons = new ArrayList<>();
            // Buttons that the dialog never set are null or hidden, so only labels actually on
            // screen are collected, in positive, negative, neutral order.
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.isShown()) {
                    buttons.add(button.getText().toString());
                }
            }
            System.out.println("Dialog: " + (message != null && message.isShown() ? message.getText() : "(no message)"));
            System.out.println("Dialog buttons: " + buttons);
        }
        Intent next = shadowOf(splash).peekNextStartedActivity();
        if (next != null) {
            System.out.println("Started: " + next.getComponent().getShortClassName());
        }
    }
}
