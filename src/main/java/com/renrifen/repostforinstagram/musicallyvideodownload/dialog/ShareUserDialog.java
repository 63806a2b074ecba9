/*
 * Presents a menu of five actions in the AppThemeDialogDark style and reports the chosen option
 * code through ShareUserListener. Every tap first asks AdManager to show an interstitial. For four
 * of the actions, a shown ad means the option is not delivered and the dialog stays open, so a
 * later tap is needed for it to take effect. copyLink is delivered and the dialog closed whether
 * or not an ad appeared.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AdManager;

public class ShareUserDialog extends Dialog {
    // option codes: 0 shareWa, 1 shareFb, 2 shareTo, 3 copyLink, 4 openTiktok
    public interface ShareUserListener {
        void onSelected(int option);
    }


    private final ShareUserListener listener;
    /**
     * A value of -1 keeps the layout's own background; any other value is applied as a color in
     * onCreate.
     */
    private final int backgroundColor;
    private AdManager adManager;

    public ShareUserDialog(@NonNull Context context, AdManager adManager, int backgroundColor, ShareUserListener listener) {
        super(context,R.style.AppThemeDialogDark);
        this.adManager = adManager;
        this.listener=listener;
        this.backgroundColor=backgroundColor;
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share_user);
        RelativeLayout relativeLayout = findViewById(R.id.relativeLayout);
        LinearLayout shareWa = findViewById(R.id.shareWa);
        LinearLayout shareFb = findViewById(R.id.shareFb);
        LinearLayout shareTo = findViewById(R.id.shareTo);
        LinearLayout copyLink = findViewById(R.id.copyLink);
        LinearLayout openTiktok = findViewById(R.id.openTiktok);
        if (backgroundColor!=-1) relativeLayout.setBackgroundColor(backgroundColor);
        shareWa.setOnClickListener(this::onShareWaClicked);
        shareFb.setOnClickListener(this::onShareFbClicked);
        shareTo.setOnClickListener(this::onShareToClicked);
        copyLink.setOnClickListener(this::onCopyLinkClicked);
        openTiktok.setOnClickListener(this::onOpenTikTokClicked);
    }

    private void onOpenTikTokClicked(View v) {
        // showInterstitial returns whether an ad was shown; only when none was shown does this tap
        // reach the listener and close the dialog.
        boolean showAd=adManager.showInterstitial();
        if (!showAd){
            listener.onSelected(4);
            dismiss();
        }
    }

    private void onCopyLinkClicked(View v) {
        // Unlike the other handlers, this one ignores the return value, so the link option is
        // delivered on the first tap even when an ad appears.
        adManager.showInterstitial();
        listener.onSelected(3);
        dismiss();
    }

    private void onShareToClicked(View v) {
        boolean showAd=adManager.showInterstitial();
        if (!showAd){
            listener.onSelected(2);
            dismiss();
        }
    }

    private void onShareFbClicked(View v) {
        boolean showAd=adManager.showInterstitial();
        if (!showAd){
            listener.onSelected(1);
            dismiss();
        }
    }

    private void onShareWaClicked(View v) {
        boolean showAd=adManager.showInterstitial();
        if (!showAd){
            listener.onSelected(0);
            dismiss();
        }
    }
}
