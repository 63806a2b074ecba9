/*
 * Decides at construction time whether to prompt for a store rating and shows the prompt if so;
 * nothing needs to be called afterwards. The prompt appears only while the stored show flag is set
 * and the time since the stored rate time strictly exceeds the configured interval. Rating clears
 * the flag, while closing only dismisses.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.SettingsStore;

public class RateMeDialog {
    public RateMeDialog(Context context) {
        final SettingsStore settingsStore=new SettingsStore(context);
        boolean showRateMe=settingsStore.getRateShow();
        if (showRateMe){
            Long currentTime=System.currentTimeMillis();
            Long rateTime=settingsStore.getRateTime();
            int timeToShow=context.getResources().getInteger(R.integer.rate_time);
            // Example: with a stored time of 1000 and an interval of 500, the prompt appears only
            // once the clock reads above 1500, since both sides are in the milliseconds of
            // currentTimeMillis.
            if (currentTime>rateTime+timeToShow){
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setView(R.layout.rate_me);
                builder.setPositiveButton(context.getResources().getString(R.string.rate), (dialogInterface, which) -> openStoreForRating(settingsStore, context, dialogInterface, which));
                builder.setNegativeButton(context.getResources().getString(R.string.close), RateMeDialog::dismissDialog);
                android.support.v7.app.AlertDialog alertDialog = builder.create();
                try {
                    alertDialog.show();
                    // The time is recorded only after show returns; if showing throws, the
                    // exception is printed, the stored time is left unchanged and the next
                    // construction checks again.
                    settingsStore.updateRateTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private static void openStoreForRating(SettingsStore prefs, Context context, DialogInterface dialogInterface, int which) {
        // The flag is cleared before the store is launched, so the prompt stops appearing even if
        // no store app opens.
        prefs.setRateShow(false);
        try {
            // When nothing handles the market scheme, this falls back to the store's https page
            // for the same package.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }
}
