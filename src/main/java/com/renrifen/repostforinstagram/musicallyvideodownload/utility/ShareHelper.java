package com.renrifen.repostforinstagram.musicallyvideodownload.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.DownloadStore;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.DlData;
import com.renrifen.repostforinstagram.musicallyvideodownload.services.DownloadServices;

import java.io.File;
import java.util.List;

/**
 * Builds and starts share intents for downloaded videos and for text. The one-argument constructor
 * leaves downloadStore and storageHelper null, so only shareText, shareTextToApp and
 * openTikTokVideo work on an instance built that way.
 */
public class ShareHelper {
    /**
     * Starts every intent and also builds the install dialog, which needs a context that can show
     * dialogs.
     */
    private final Context context;
    private DownloadStore downloadStore;
    /**
     * Turns savePath and filename into a Uri for records whose isUri is 1.
     */
    private StorageHelper storageHelper;

    public ShareHelper(Context context) {
        this.context = context;
    }

    public ShareHelper(Context context, DownloadStore downloadStore, StorageHelper storageHelper) {
        this.context = context;
        this.downloadStore = downloadStore;
        this.storageHelper = storageHelper;
    }

    /**
     * Handler for the install dialog's negative button; which is ignored.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The chooser's pick isn't known in advance, so every activity that could take this intent by
     * action and type gets read and write access to uri. The query ignores extras, so running it
     * before EXTRA_STREAM is set matches the same activities.
     */
    private void grantPermissions(Intent intent, Uri uri) {
        List<ResolveInfo> resolvedActivities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolved : resolvedActivities) {
            String packageName = resolved.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Tries the market: scheme and falls back to the Play web page when no app handles it. dialog
     * and which come from the button callback and are not used.
     */
    private void openMarket(String packageId, DialogInterface dialog, int which) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)));
        }
    }

    /**
     * appName fills the message, packageId picks the store page that Install opens, and Close only
     * dismisses.
     */
    private void showInstallDialog(String packageId, String appName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.need_install_app, appName));
        builder.setPositiveButton(context.getResources().getString(R.string.install), (dialog, which) -> openMarket(packageId, dialog, which));
        builder.setNegativeButton(context.getResources().getString(R.string.close), (dialog, which) -> dismissDialog(dialog, which));
        builder.create().show();
    }

    /**
     * Needs the three-argument constructor. If the download hasn't reached ACTION_FINISH, this
     * returns without any message, unlike shareVideoToApp.
     */
    public void shareVideo(String dlid) {
        DlData item = downloadStore.getDownloadData(dlid);
        if (item.state.equals(DownloadServices.ACTION_FINISH)) {
            Intent videoIntent = new Intent();
            videoIntent.setAction(Intent.ACTION_SEND);
            videoIntent.setType("video/*");
            Uri videoUri;
            if (item.isUri == 1) {
                videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                videoIntent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                // A null Uri means the stored location could not be resolved, so the user is told
                // and nothing is shared.
                videoUri = storageHelper.getChildUri(item.savePath, item.filename);
                if (videoUri == null) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.video_uri_null));
                    return;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                videoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(item.savePath + "/" + item.filename));
            } else {
                videoUri = Uri.parse("file://" + item.savePath + "/" + item.filename);
            }
            // The grants have to exist before the chooser passes the Uri to the chosen app.
            grantPermissions(videoIntent, videoUri);
            videoIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            // Any failure to start the chooser ends in the share_failed toast instead of
            // propagating.
            try {
                context.startActivity(Intent.createChooser(videoIntent, context.getResources().getString(R.string.share_to)));
            } catch (Exception ex) {
                AppUtils.showToast(context, context.getResources().getString(R.string.share_failed));
            }
        }
    }

    /**
     * Checks in order: is the target installed, or else the install dialog; is the download
     * finished, or else the in-progress toast. Only then is the Uri built as in shareVideo.
     * setClassName fixes the receiver, so the grant goes to appPackage alone rather than to every
     * matching activity.
     */
    public void shareVideoToApp(String dlid, String appPackage, String appClass, String appName) {
        if (AppUtils.isPackageInstalled(context, appPackage)) {
            DlData item = downloadStore.getDownloadData(dlid);
            if (item.state.equals(DownloadServices.ACTION_FINISH)) {
                // For isUri 1, a null Uri from storageHelper ends in the video_uri_null toast and
                // no intent is sent.
                if (item.isUri == 1) {
                    Uri uri = storageHelper.getChildUri(item.savePath, item.filename);
                    if (uri != null) {
                        Intent videoIntent = new Intent();
                        videoIntent.setClassName(appPackage, appClass);
                        videoIntent.setAction(Intent.ACTION_SEND);
                        videoIntent.setType("video/*");
                        videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        videoIntent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                        context.grantUriPermission(appPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        videoIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        context.startActivity(videoIntent);
                    } else {
                        AppUtils.showToast(context, context.getResources().getString(R.string.video_uri_null));
                    }
                } else {
                    Intent videoIntent = new Intent();
                    videoIntent.setClassName(appPackage, appClass);
                    videoIntent.setAction(Intent.ACTION_SEND);
                    videoIntent.setType("video/*");
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(item.savePath + "/" + item.filename));
                    } else {
                        uri = Uri.parse("file://" + item.savePath + "/" + item.filename);
                    }
                    context.grantUriPermission(appPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    videoIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    context.startActivity(videoIntent);
                }
            } else {
                AppUtils.showToast(context, context.getResources().getString(R.string.video_download_in_progress));
            }
        } else {
            showInstallDialog(appPackage, appName);
        }
    }

    /**
     * Any app that accepts text/plain can be chosen; the text travels in EXTRA_TEXT.
     */
    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_to)));

    }

    /**
     * appName is used only by the install dialog shown when appPackage is missing.
     */
    public void shareTextToApp(String content, String appPackage, String appClass, String appName) {
        if (AppUtils.isPackageInstalled(context, appPackage)) {
            Intent intent = new Intent();
            intent.setClassName(appPackage, appClass);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, content);
            context.startActivity(intent);
        } else {
            showInstallDialog(appPackage, appName);
        }
    }

    /**
     * Prefers the first package and falls back to the second. Each uses its own scheme prefix, and
     * deepLinkPath (such as "://aweme/detail/<id>") is appended directly after it with no
     * separator. If neither app is installed, the install dialog offers only the first package.
     */
    public void openTikTokVideo(String deepLinkPath) {
        Intent intent;
        if (AppUtils.isPackageInstalled(context, "com.ss.android.ugc.trill")) {
            intent = new Intent();
            // Both apps are opened at an activity with the same class name, each under its own
            // package.
            intent.setClassName("com.ss.android.ugc.trill", "com.ss.android.ugc.aweme.i18n.app.AdsAppActivity");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("snssdk1180" + deepLinkPath));
        } else {
            if (AppUtils.isPackageInstalled(context, "com.zhiliaoapp.musically")) {
                intent = new Intent();
                intent.setClassName("com.zhiliaoapp.musically", "com.ss.android.ugc.aweme.i18n.app.AdsAppActivity");
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("snssdk1233" + deepLinkPath));
            } else {
                showInstallDialog("com.ss.android.ugc.trill", "TikTok");
                return;
            }
        }
        // Reached only when one of the two packages matched; the install-dialog branch returns
        // before this.
        context.startActivity(intent);
    }
}
