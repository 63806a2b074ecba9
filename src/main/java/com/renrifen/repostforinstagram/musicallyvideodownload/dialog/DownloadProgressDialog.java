/*
 * Displays the live progress of one download, identified by its id, and offers to open the file
 * once it is done. onCreate loads the stored record to show the file name, then shows either a
 * completed state with open enabled or a zeroed, initialising state with open disabled.
 * updateProgress is then fed progress events; only those for this id change the views. A finish
 * event enables open and, when it carries a nonzero action, closes the dialog on its own. Both
 * open paths notify the OpenListener and then dismiss, while hide only dismisses.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.DownloadStore;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.DlData;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.DlProgress;
import com.renrifen.repostforinstagram.musicallyvideodownload.services.DownloadServices;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AppUtils;

public class DownloadProgressDialog extends Dialog {
    private final DownloadStore store;
    private OpenListener openListener;
    private ProgressBar progress;
    private TextView percent;
    private TextView downloadedText;
    private TextView stateText;
    private TextView sizeText;
    private AppCompatButton open;
    /**
     * Compared with each event's id in updateProgress, so that progress belonging to other
     * downloads is ignored.
     */
    private String dlid;

    public DownloadProgressDialog(Context context, String dlid, DownloadStore store, OpenListener openListener) {
        super(context);
        this.dlid=dlid;
        this.store=store;
        this.openListener=openListener;
    }

    public interface OpenListener{
        void onOpen();
    }

    /**
     * Must be called only after onCreate, because the views it writes are looked up there.
     * Example: an event with percent 42 sets the bar to 42 and the label to "42%", with both sizes
     * formatted by AppUtils.
     */
    public void updateProgress(final DlProgress dlProgress){
        if (dlProgress.dlid.equals(dlid)){
            sizeText.setText(AppUtils.formatFileSize(dlProgress.size));
            downloadedText.setText(AppUtils.formatFileSize(dlProgress.downloaded));
            progress.setProgress(dlProgress.percent);
            stateText.setText(dlProgress.state);
            percent.setText(dlProgress.percent+"%");
            if (dlProgress.state.equals(DownloadServices.ACTION_FINISH)){
                // For unfinished downloads onCreate made this button unclickable, so both the flag
                // and the listener are set here to turn it on.
                open.setClickable(true);
                open.setOnClickListener(this::onOpenClicked);
                // A nonzero action closes the dialog as soon as the download finishes, instead of
                // waiting for the user to press open.
                if (dlProgress.action!=0){
                    dismiss();
                }
            }
        }
    }

    private void onOpenClicked(View v) {
        this.openListener.onOpen();
        this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_progress);
        TextView title = findViewById(R.id.title);
        progress = findViewById(R.id.progress);
        percent = findViewById(R.id.textPercent);
        downloadedText = findViewById(R.id.textFinished);
        stateText = findViewById(R.id.textProgress);
        sizeText = findViewById(R.id.textSize);

        AppCompatButton hide = findViewById(R.id.hide);
        open = findViewById(R.id.open);

        DlData dlData = store.getDownloadData(dlid);
        title.setText(dlData.filename);
        // A record that is already finished shows full progress, uses its stored size for both
        // totals and has open working from the start.
        if (dlData.state.equals(DownloadServices.ACTION_FINISH)){
            sizeText.setText(AppUtils.formatFileSize(dlData.size));
            downloadedText.setText(AppUtils.formatFileSize(dlData.size));
            progress.setProgress(100);
            percent.setText("100%");
            stateText.setText(DownloadServices.ACTION_FINISH);
            open.setOnClickListener(this::onOpenFromStartClicked);
        }else {
            percent.setText("0%");
            sizeText.setText(AppUtils.formatFileSize(dlData.size));
            progress.setProgress(0);
            downloadedText.setText(AppUtils.formatFileSize(0L));
            stateText.setText(DownloadServices.ACTION_INITIALING);
            open.setClickable(false);
        }
        hide.setOnClickListener(this::onHideClicked);
    }

    private void onHideClicked(View v) {
        dismiss();
    }

    private void onOpenFromStartClicked(View v) {
        this.openListener.onOpen();
        this.dismiss();
    }
}
