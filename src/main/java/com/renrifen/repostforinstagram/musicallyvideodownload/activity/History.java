/*
 * Shows a three-column grid of entries from HistoryRepository through HistoryAdapter, and opens a
 * tapped entry in ViewVideo after fetching its details by video ID. A tap runs from the adapter to
 * fetchVideo, then VideoUtils.fetchVideoDetail, then openVideo. openVideo hides the spinner and
 * either passes the result to ViewVideo as JSON or shows a toast. The store, adapter, device, Gson
 * instance and spinner are created in onCreate and shared by these callbacks, so onCreate must run
 * before any of them fire. The refresh, clear and toolbar listeners are attached only when
 * Core.app returns true.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.adapter.HistoryAdapter;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.HistoryRepository;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.AwemeList;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Device;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Init;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AppUtils;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Core;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.SpinnerHelper;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.VideoUtils;

public class History extends BaseActivity {

    private HistoryRepository store;
    private HistoryAdapter adapter;
    private Device device;
    private Gson gson;
    private SpinnerHelper loader;

    /**
     * Ends the pull-to-refresh state straight away and then calls adapter.reload; no network
     * request is made, so a refresh only rereads what the adapter gets from the store.
     */
    private void finishRefresh(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setRefreshing(false);
        adapter.reload();
    }

    private static void scrollToTop(RecyclerView recyclerView, View v) {
        recyclerView.scrollToPosition(0);
    }

    /**
     * The result of showInterstitial is ignored here, so the history is cleared either way; reload
     * comes after clear so the adapter reads the store once it is empty.
     */
    private void clearHistory(View v) {
        adController.showInterstitial();
        store.clear();
        adapter.reload();
    }

    /**
     * Result callback of fetchVideoDetail. The spinner is hidden on both branches, and a null
     * result is shown as the video-removed toast instead of opening ViewVideo.
     */
    private void openVideo(final Init init, AwemeList awemeList) {
        loader.hide();
        if (awemeList != null) {
            Intent intent = new Intent(init.context, ViewVideo.class);
            // The item goes as a JSON string under the "AwemeList" key, which ViewVideo has to
            // read back with the same key.
            intent.putExtra("AwemeList", gson.toJson(awemeList));
            startActivity(intent);
            AppUtils.applyEnterAnimation(init.activity);
        } else {
            AppUtils.showToast(init.context, init.resources.getString(R.string.video_removed));
        }
    }

    /**
     * A fetch starts only when showInterstitial returns false; when it returns true the tap is
     * dropped. The spinner is shown before the request and hidden again in openVideo.
     */
    private void fetchVideo(final Init init, String videoID) {
        if (!adController.showInterstitial()) {
            loader.show();
            VideoUtils.fetchVideoDetail(device, videoID, awemeList -> openVideo(init, awemeList));
        }
    }

    @Override
    public void onBackPressed() {
        // The screen closes only when showInterstitial returns false; a true result keeps it open.
        if (!adController.showInterstitial()) {
            finish();
            AppUtils.applyExitAnimation(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // init supplies the context, activity and resources later used by openVideo, and its
        // config gives the saved Device used for every fetch.
        Init init = new Init(this);
        device = init.config.getSavedDevice();
        gson = new Gson();
        store = new HistoryRepository(this);
        LinearLayout adView = findViewById(R.id.adView);
        SwipeRefreshLayout refreshLayout = findViewById(R.id.swipeRefreshLayout);
        FloatingActionButton clearBtn = findViewById(R.id.fab_clear);
        ImageView loadingView = findViewById(R.id.loading);
        loader = new SpinnerHelper(loadingView);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Three columns.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // Each tapped item reaches fetchVideo with its video ID; the lambda captures this init.
        adapter = new HistoryAdapter(store, (videoID) -> fetchVideo(init, videoID));
        recyclerView.setAdapter(adapter);
        // When Core.app returns false the store page opens, and no banner, interstitial, refresh,
        // clear or toolbar listener is set up, though the list and adapter already exist.
        if (!Core.app(this)) {
            AppUtils.openStorePage(this);
        } else {
            adController.addAdaptiveBanner(adView);
            adController.loadInterstitial();
            refreshLayout.setOnRefreshListener(() -> finishRefresh(refreshLayout));
            clearBtn.setOnClickListener(this::clearHistory);
            toolbar.setOnClickListener(v -> scrollToTop(recyclerView, v));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
