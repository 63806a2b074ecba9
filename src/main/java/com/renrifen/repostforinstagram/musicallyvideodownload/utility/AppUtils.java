/*
 * Static helpers shared across the app's screens: number, byte-size and date formatting, clipboard
 * and toast feedback, keyboard hiding, network and installed-package checks, slide transitions,
 * and launching outside pages. The methods keep no state and work only through the Context or
 * Activity passed in. Several report problems to the user themselves instead of to the caller:
 * copyToClipboard, isNetworkAvailable and the three page openers end in showToast.
 * isPackageInstalled decides whether the Instagram and YouTube openers aim at the official app's
 * activity or leave the link to any handler.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.renrifen.repostforinstagram.musicallyvideodownload.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    public static String LOG_TAG = "LOGCHECK";

    /**
     * Below 1000 the number prints as is. Below a million, the integer division count / 1000 drops
     * the remainder before rounding, so 1500 gives "1K" with no space. From a million up the value
     * is scaled by powers of 1000: 2,500,000 has log10 about 6.4, so digitGroups is 2 and the
     * result is "2.5 M", with a space. Zero and negatives give "0".
     */
    public static String formatCount(int count) {
        if (count <= 0) {
            return "0";
        }
        if (count < 1000) {
            return count + "";
        } else if (count < 1000000) {
            return Math.round(count / 1000) + "K";
        } else {
            String[] units = new String[]{"", "K", "M", "G", "T"};
            // An int tops out near 2.1 billion, so digitGroups here is 2 or 3 and only "M" or "G"
            // is reached.
            int digitGroups = (int) (Math.log10(count) / Math.log10(1000));
            return new DecimalFormat("#,##0.#").format(count / Math.pow(1000, digitGroups)) + " " + units[digitGroups];
        }
    }

    /**
     * For 1536 bytes, log10(1536)/log10(1024) is about 1.06, so digitGroups is 1 and the result is
     * "1.5 KB". 500 bytes stays in group 0 as "500 B". Zero or negative sizes give "0 B".
     */
    public static String formatFileSize(long byteSize) {
        if (byteSize <= 0) {
            return "0 B";
        } else {
            String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(byteSize) / Math.log10(1024));
            return new DecimalFormat("#,##0.#").format(byteSize / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }
    }

    /**
     * Takes Unix seconds, hence the multiply by 1000, and prints month/day/year in the device's
     * default time zone. The Long is unboxed, so a null timestamp throws NullPointerException.
     */
    public static String formatDate(Long timestamp) {
        DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        return sdf.format(new Date(timestamp * 1000L));
    }

    /**
     * Starts the home screen in a fresh task and finishes this activity and all below it in its
     * affinity, then kills the process. The home intent and finish calls come first so they are
     * issued while the process is alive. Nothing here launches the app again.
     */
    public static void restartApp(Activity activity) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(homeIntent);
        activity.finish();
        activity.finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * The clip is labelled with the app name. The user gets a toast either way: success when the
     * clipboard service exists, failure otherwise.
     */
    public static void copyToClipboard(Context context, Resources resources, String content) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(resources.getString(R.string.app_name), content);
        String toastMsg;
        if (clipboardManager != null && clipData != null) {
            clipboardManager.setPrimaryClip(clipData);
            toastMsg = resources.getString(R.string.copy_link_success);
        } else {
            toastMsg = resources.getString(R.string.copy_link_failed);
        }
        showToast(context, toastMsg);
    }

    /**
     * The view only supplies the window token, so any view in the window holding the keyboard
     * works.
     */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A network that is still connecting counts as available. A false result also shows the
     * no-connection toast, so callers need not toast again.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetworkAvailable = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            isNetworkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        }
        if (!isNetworkAvailable) {
            showToast(context, context.getResources().getString(R.string.no_inet));
        }
        return isNetworkAvailable;
    }

    /**
     * Any RuntimeException from the WebView lookup falls back to the fixed mobile browser string.
     * fetchCookies sends this value as its user agent.
     */
    public static String getUserAgent(Context context) {
        String userAgent;
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            e.printStackTrace();
            userAgent = "Mozilla/5.0 (Linux; Android 8.1.0; Nexus 5X Build/OPP6.171019.012) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.109 Mobile Safari/537.36";
        }
        return userAgent;
    }

    /**
     * overridePendingTransition affects only the transition just requested, so this belongs right
     * after startActivity. It slides in from the right and out to the left.
     */
    public static void applyEnterAnimation(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(R.anim.from_right, R.anim.to_left);
        }
    }

    /**
     * Only NameNotFoundException maps to false; any other exception propagates.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reverse of applyEnterAnimation: in from the left, out to the right, for use right after
     * finish().
     */
    public static void applyExitAnimation(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(R.anim.from_left, R.anim.to_right);
        }
    }

    /**
     * The /_u/ web link is always the data. When the Instagram app is installed, the intent is
     * pinned to its URL handler activity; otherwise any https handler, such as a browser, may open
     * it. If nothing matches, the exception message appears in a toast.
     */
    public static void openInstagramProfile(Context context, String userName) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.instagram.com/_u/" + userName));
            if (isPackageInstalled(context, "com.instagram.android")) {
                intent.setClassName("com.instagram.android", "com.instagram.url.UrlHandlerActivity");
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            String errMsg = context.getResources().getString(R.string.open_url_failed, e.getMessage());
            showToast(context, errMsg);
        }
    }

    /**
     * Opens this app's own store page: the market: link first, the web page when no app handles
     * that scheme, and a toast when nothing handles either.
     */
    public static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
                String errMsg = activity.getResources().getString(R.string.open_url_failed, e2.getMessage());
                showToast(activity, errMsg);
            }
        }
    }

    /**
     * Same pattern as openInstagramProfile, with the YouTube app's URL activity as the pinned
     * target.
     */
    public static void openYoutubeChannel(Context context, String channelId) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://m.youtube.com/channel/" + channelId));
            if (isPackageInstalled(context, "com.google.android.youtube")) {
                intent.setClassName("com.google.android.youtube", "com.google.android.youtube.UrlActivity");
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            String errMsg = context.getResources().getString(R.string.open_url_failed, e.getMessage());
            showToast(context, errMsg);
        }
    }

    /**
     * Immersive sticky full screen: the status and navigation bars hidden over a stable layout.
     */
    public static int immersiveUiFlags() {
        // A bitmask for View.setSystemUiVisibility. With IMMERSIVE_STICKY, bars revealed by a
        // swipe hide again on their own.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
}
