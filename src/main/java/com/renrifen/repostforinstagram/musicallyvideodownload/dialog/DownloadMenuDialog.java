/*
 * Shows a menu of actions for one file path and turns each tapped row into a numeric action code
 * for the caller's MenuListener. onCreate binds the layout, shows the path and wires every row to
 * its own handler. Each handler first asks the AdManager to show an interstitial. For every row
 * but delete, a true result swallows the tap and keeps the dialog open, while false delivers the
 * code and dismisses. The dialog keeps no state beyond the three values passed to its constructor.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AdManager;

/**
 * Menu for one downloaded item. Each row maps to an action code in MenuListener; most rows are
 * gated by an interstitial.
 */
public class DownloadMenuDialog extends Dialog{
    private final MenuListener listener;
    private final String path;
    private final AdManager adManager;

    /**
     * path is only shown as text. The dialog never reads or changes the file; the caller acts on
     * the delivered code.
     */
    public DownloadMenuDialog(Context context, String path, AdManager adManager, MenuListener listener) {
        super(context);
        this.path=path;
        this.adManager=adManager;
        this.listener = listener;
    }

    // action codes: 1 open, 2 shareWa, 3 uploadFb, 4 uploadYt, 5 shareIg, 6 shareTo, 7 delete, 8 play
    public interface MenuListener{
        void onSelected(int action);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_list_menu);
        TextView textPath = findViewById(R.id.pathinfo);
        LinearLayout open = findViewById(R.id.open);
        LinearLayout shareWa = findViewById(R.id.shareWa);
        LinearLayout uploadFb = findViewById(R.id.uploadFb);
        LinearLayout uploadYt = findViewById(R.id.uploadYt);
        LinearLayout shareIg = findViewById(R.id.shareIg);
        LinearLayout shareTo = findViewById(R.id.shareTo);
        LinearLayout delete = findViewById(R.id.delete);
        LinearLayout play = findViewById(R.id.play);

        textPath.setText(path);
        // Each row gets its own handler so that each can pass a fixed code. The clicked View is
        // not used.
        open.setOnClickListener(this::onOpenClicked);
        shareWa.setOnClickListener(this::onShareWaClicked);
        uploadFb.setOnClickListener(this::onUploadFbClicked);
        uploadYt.setOnClickListener(this::onUploadYtClicked);
        shareIg.setOnClickListener(this::onShareIgClicked);
        shareTo.setOnClickListener(this::onShareToClicked);
        delete.setOnClickListener(this::onDeleteClicked);
        play.setOnClickListener(this::onPlayClicked);
    }

    private void onPlayClicked(View v) {
        // A true result means an ad took the tap: no action is delivered and the dialog stays
        // open, so the user has to tap again.
        boolean showAd=adManager.showInterstitial();
        if (!showAd){
            // The code is delivered before dismiss, so the listener runs while the dialog is still
            // showing.
            listener.onSelected(8);
            dismiss();
        }
    }

    private void onDeleteClicked(View v) {
        // Delete ignores the ad result and always delivers code 7 and closes, even when an ad is
        // shown.
        adManager.showInterstitial();
        // Because the ad result is ignored, the delete action may start while the interstitial is
        // on screen.
        listener.onSelected(7);
        dismiss();
    }

    /**
     * This uses the same gate as play: only a false ad result delivers the code, here 6.
     */
    private void onShareToClicked(View v) {
        boolean showAd=adManager.showInterstitial();
        if (!showAd){
            listener.onSelected(6);
            dismiss();
        }
    }

    private void onShareIgClicked(View v) {
        boolean showAd=adManager.showInterstitial();
        if (!showAd){
            listener.onSelected(5);
            dismiss();
        }
    }

    private void onUploadYtClicked(View v) {
        boolean showAd=adManager.showInterstitial();
        if (!showAd){
            listener.onSelected(4);
            dismiss();
        }
    }

    private void onUploadFbClicked(View v) {
        boolean showAd=adManager.showInterstitial();
        if (!showAd){
            listener.onSelected(3);
            dismiss();
        }
    }

    private void onShareWaClicked(View v) {
        boolean showAd=adManager.showInterstitial();
        if (!showAd){
            listener.onSelected(2);
            dismiss();
        }
    }

    /**
     * Open uses the same gate, so code 1 is delivered only when no ad was shown.
     */
    private void onOpenClicked(View v) {
        boolean showAd=adManager.showInterstitial();
        if (!showAd){
            listener.onSelected(1);
            dismiss();
        }
    }
}
