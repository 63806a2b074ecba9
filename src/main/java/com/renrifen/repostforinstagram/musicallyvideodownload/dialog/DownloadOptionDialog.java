/*
 * Presents a title-less menu of seven actions and reports the chosen one to the caller together
 * with the watermark checkbox state. onCreate wires every row to a small handler. Each handler
 * sends its fixed option code and the box's state at the moment of the tap through the
 * OptionListener, then closes the dialog. The preference store is only read, to preset the box;
 * toggling the box is not written back by this class.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.SettingsStore;

public class DownloadOptionDialog extends Dialog {
    /**
     * Receives at most one callback per showing, since every handler dismisses right after calling
     * it.
     */
    private OptionListener listener;
    private SettingsStore prefs;

    public DownloadOptionDialog(@NonNull Context context, SettingsStore prefs, OptionListener optionListener) {
        super(context);
        this.prefs=prefs;
        this.listener=optionListener;
    }

    // option codes: 0 download, 1 shareWa, 2 uploadFb, 3 uploadYt, 4 shareIg, 5 shareTo, 6 copyLink
    public interface OptionListener{
        void onOptionSelected(int option, boolean useWatermark);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_option);
        LinearLayout download = findViewById(R.id.download);
        LinearLayout shareWa = findViewById(R.id.shareWa);
        LinearLayout uploadFb = findViewById(R.id.uploadFb);
        LinearLayout uploadYt = findViewById(R.id.uploadYt);
        LinearLayout shareIg = findViewById(R.id.shareIg);
        LinearLayout shareTo = findViewById(R.id.shareTo);
        CheckBox watermark = findViewById(R.id.checkboxWatermark);

        // The box starts from the stored preference, but handlers read it again at tap time, so
        // the listener sees any change the user made here rather than the stored setting.
        watermark.setChecked(prefs.isWatermark());

        LinearLayout copyLink = findViewById(R.id.copyLink);

        // Each lambda captures the checkbox, so the handlers can read its current state without it
        // being kept as a field.
        download.setOnClickListener(v -> onDownloadClicked(watermark, v));
        shareWa.setOnClickListener(v -> onShareWaClicked(watermark, v));
        uploadFb.setOnClickListener(v -> onUploadFbClicked(watermark, v));
        uploadYt.setOnClickListener(v -> onUploadYtClicked(watermark, v));
        shareIg.setOnClickListener(v -> onShareIgClicked(watermark, v));
        shareTo.setOnClickListener(v -> onShareToClicked(watermark, v));
        copyLink.setOnClickListener(v -> onCopyLinkClicked(watermark, v));
    }

    private void onCopyLinkClicked(CheckBox watermark, View v) {
        // Example: with the box ticked, tapping copyLink delivers (6, true); the listener runs
        // before dismiss, so it is called while the dialog is still showing.
        listener.onOptionSelected(6,watermark.isChecked());
        dismiss();
    }

    private void onShareToClicked(CheckBox watermark, View v) {
        listener.onOptionSelected(5,watermark.isChecked());
        dismiss();
    }

    private void onShareIgClicked(CheckBox watermark, View v) {
        listener.onOptionSelected(4,watermark.isChecked());
        dismiss();
    }

    private void onUploadYtClicked(CheckBox watermark, View v) {
        listener.onOptionSelected(3,watermark.isChecked());
        dismiss();
    }

    private void onUploadFbClicked(CheckBox watermark, View v) {
        listener.onOptionSelected(2,watermark.isChecked());
        dismiss();
    }

    private void onShareWaClicked(CheckBox watermark, View v) {
        listener.onOptionSelected(1,watermark.isChecked());
        dismiss();
    }

    private void onDownloadClicked(CheckBox watermark, View v) {
        listener.onOptionSelected(0,watermark.isChecked());
        dismiss();
    }
}
