/*
 * Screen listing favorites from FavoriteStore in a three-column grid; tapping one fetches the
 * video's current detail by id and opens it in ViewVideo, or shows a removed message when the
 * fetch returns nothing. Init stays local to onCreate and is carried through the adapter's click
 * lambda into fetchVideo and openVideo rather than kept in a field. Pull-to-refresh reloads the
 * adapter and a toolbar tap jumps back to the first item.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.renrifen.repostforinstagram.musicallyvideodownload.adapter.FavoriteAdapter;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.FavoriteStore;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.AwemeList;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Device;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Init;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AppUtils;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Core;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.SpinnerHelper;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.VideoUtils;

public class Favorite extends BaseActivity {

    private Gson gson;
    private Device device;
    private SpinnerHelper loading;
    private FavoriteAdapter adapter;

    private static void scrollToTop(RecyclerView recyclerView, View view) {
        recyclerView.scrollToPosition(0);
    }

    /**
     * Stops the refresh indicator first, then reloads from the store.
     */
    private void refreshList(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setRefreshing(false);
        adapter.reload();
    }

    /**
     * Receives the Init captured in onCreate; a null result means the video is gone and shows the
     * removed message.
     */
    private void openVideo(Init init, AwemeList awemeList) {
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
     * If an interstitial shows, the tap is used up by the ad and no fetch starts; otherwise the
     * spinner stays up until openVideo hides it.
     */
    private void fetchVideo(Init init, String awemeId) {
        if (adController.showInterstitial()) return;
        loading.show();
        VideoUtils.fetchVideoDetail(device, awemeId, awemeList -> openVideo(init, awemeList));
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
            AppUtils.applyExitAnimation(Favorite.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // The lambdas below capture this instance, so it lives as long as the adapter does.
        Init init = new Init(this);

        device = init.config.getSavedDevice();
        gson = new Gson();

        FavoriteStore store = new FavoriteStore(this);

        LinearLayout adView = findViewById(R.id.adView);

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        ImageView loadingView = findViewById(R.id.loading);
        loading = new SpinnerHelper(loadingView);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Three columns.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // The click hands over only the awemeId; Init is bound here.
        adapter = new FavoriteAdapter(store, awemeId -> fetchVideo(init, awemeId));
        recyclerView.setAdapter(adapter);

        // Refresh and toolbar handlers are set only after this check, but the adapter is already
        // attached.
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
