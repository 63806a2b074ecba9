/*
 * Screen listing saved downloads from DownloadStore in a three-column grid through
 * DownloadAdapter. Tapping an item may show an interstitial and then opens DownloadMenuDialog; its
 * numeric choice goes to onOptionSelected, which re-fetches the video online, shares the file,
 * deletes it or plays it locally. Deleting removes the file and the store row and then reloads the
 * adapter; pull-to-refresh reloads and a toolbar tap scrolls to the top. store and fileManager are
 * built before downloadActions because ShareHelper takes both.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.adapter.DownloadAdapter;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.DownloadStore;
import com.renrifen.repostforinstagram.musicallyvideodownload.dialog.DownloadMenuDialog;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.AwemeList;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Device;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.DlData;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Init;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AppUtils;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Core;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.ShareHelper;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.SpinnerHelper;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.StorageHelper;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.VideoUtils;

import java.io.File;

public class DownloadList extends BaseActivity {

    private Gson gson;
    private Init init;
    private Device device;
    private SpinnerHelper loading;

    /**
     * Shared by the adapter and ShareHelper; deleteDownload also removes rows from it directly.
     */
    private DownloadStore store;
    private DownloadAdapter adapter;
    private ShareHelper downloadActions;
    private StorageHelper fileManager;

    /**
     * The refresh indicator is stopped before the reload, so it disappears at once rather than
     * when the data is back.
     */
    private void refreshList(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setRefreshing(false);
        adapter.reload();
    }

    /**
     * Jumps to the first item without a smooth scroll.
     */
    private static void scrollToTop(RecyclerView recyclerView, View view) {
        recyclerView.scrollToPosition(0);
    }

    /**
     * Fetch callback: null shows the removed message, otherwise the detail goes to ViewVideo as
     * JSON.
     */
    private void openVideo(AwemeList awemeList) {
        loading.hide();

        if (awemeList != null) {
            Intent intentPlayer = new Intent(init.context, ViewVideo.class);
            intentPlayer.putExtra("AwemeList", gson.toJson(awemeList));
            startActivity(intentPlayer);
            AppUtils.applyEnterAnimation(init.activity);
        } else {
            AppUtils.showToast(init.context, init.resources.getString(R.string.video_removed));
        }
    }

    /**
     * Choice codes from the dialog: 1 fetches the video's current online detail by awemeId, 2 to 5
     * share the saved file identified by dlid to one fixed app, 6 opens the general share sheet, 7
     * deletes and 8 plays the local file. Any other value does nothing.
     */
    private void onOptionSelected(DlData downloadData, int selected) {
        switch (selected) {
            case 1: {
                loading.show();
                VideoUtils.fetchVideoDetail(device, downloadData.awemeId, this::openVideo);
                break;
            }
            case 2: {
                // Package and activity name address the target app's share screen directly; the
                // last argument is a label for ShareHelper.
                downloadActions.shareVideoToApp(downloadData.dlid,
                        "com.whatsapp",
                        "com.whatsapp.ContactPicker",
                        "Whastapp");
                break;
            }
            case 3: {
                downloadActions.shareVideoToApp(downloadData.dlid,
                        "com.facebook.katana",
                        "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias",
                        "Facebook");
                break;
            }
            case 4: {
                downloadActions.shareVideoToApp(downloadData.dlid,
                        "com.google.android.youtube",
                        "com.google.android.youtube.UploadIntentHandlingActivity",
                        "Youtube");
                break;
            }
            case 5: {
                downloadActions.shareVideoToApp(downloadData.dlid,
                        "com.instagram.android",
                        "com.instagram.share.common.ShareHandlerActivity",
                        "Instagram");
                break;
            }
            case 6: {
                downloadActions.shareVideo(downloadData.dlid);
                break;
            }
            case 7: {
                deleteDownload(downloadData);
                break;
            }
            case 8: {
                // The whole DlData goes to LocalPlayer as JSON under dlData, so the receiver must
                // parse it with the same field names.
                Intent intentPlayer = new Intent(init.context, LocalPlayer.class);
                intentPlayer.putExtra("dlData", gson.toJson(downloadData));
                startActivity(intentPlayer);
                AppUtils.applyEnterAnimation(init.activity);
                break;
            }
        }
    }

    /**
     * When isUri is 1, savePath and filename go to StorageHelper.deleteChild; any other value
     * builds a File from savePath, "/" and filename and deletes it only if it exists. The store
     * row is removed in either case, then the adapter reloads so the item drops out.
     */
    private void deleteDownload(DlData dlData) {
        if (dlData.isUri == 1) fileManager.deleteChild(dlData.savePath, dlData.filename);
        else {
            File videoFile = new File(dlData.savePath + "/" + dlData.filename);
            if (videoFile.exists()) videoFile.delete();
        }

        store.delete(dlData.dlid);
        adapter.reload();
    }

    /**
     * The dialog gets the full path built as savePath + "/" + filename plus the ad controller; its
     * callback forwards the chosen code together with this item.
     */
    private void showOptions(DlData downloadData) {
        new DownloadMenuDialog(this,
                downloadData.savePath + "/" + downloadData.filename,
                adController,
                selected -> onOptionSelected(downloadData, selected)).show();
    }

    /**
     * The menu opens even when the interstitial is shown, unlike submit in AddUrl.
     */
    private void onItemClick(DlData downloadData) {
        adController.showInterstitial();
        showOptions(downloadData);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        if (!adController.showInterstitial()) {
            finish();
            AppUtils.applyExitAnimation(DownloadList.this);
        }
    }

    /**
     * The adapter is attached before the Core.app check, so it is set even when the app then
     * restarts; the refresh and toolbar handlers are set only after the check passes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_list);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        init = new Init(this);

        device = init.config.getSavedDevice();
        gson = new Gson();

        store = new DownloadStore(this);
        fileManager = new StorageHelper(this);
        downloadActions = new ShareHelper(this, store, fileManager);

        LinearLayout adView = findViewById(R.id.adView);

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        ImageView loadingView = findViewById(R.id.loading);
        loading = new SpinnerHelper(loadingView);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Three columns.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        adapter = new DownloadAdapter(store, this::onItemClick);
        recyclerView.setAdapter(adapter);

        if (!Core.app(this)) {
            AppUtils.restartApp(this);
            return;
        }

        adController.addAdaptiveBanner(adView);
        adController.loadInterstitial();

        swipeRefreshLayout.setOnRefreshListener(() -> refreshList(swipeRefreshLayout));
        toolbar.setOnClickListener(view -> scrollToTop(recyclerView, view));
    }
}
