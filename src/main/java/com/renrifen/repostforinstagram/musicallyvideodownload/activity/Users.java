/*
 * Shows users from UserLoader in a three-column staggered grid, and tapping one opens ViewUser
 * with its uid. Pull to refresh reloads the adapter, and tapping the toolbar scrolls back to the
 * top. adController shows interstitials before a user opens and on back; when an ad is shown on
 * back, it takes the place of leaving the screen.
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
import android.widget.LinearLayout;

import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.adapter.UserAdapter;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.UserLoader;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Init;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.UserData;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AppUtils;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Core;

public class Users extends BaseActivity {
    /**
     * Created in onCreate before the refresh listener that uses it is registered.
     */
    private UserAdapter adapter;

    private void onRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        // The refresh indicator stops at once rather than after loading; the reload itself runs in
        // the adapter.
        swipeRefreshLayout.setRefreshing(false);
        this.adapter.reload();
    }

    private static void scrollToTop(RecyclerView recyclerView, View v) {
        // Position 0 is the first grid item, and the tapped view v is not used.
        recyclerView.scrollToPosition(0);
    }

    /**
     * The interstitial result is ignored, so ViewUser starts whether or not an ad is shown.
     */
    private void openUser(Init init, UserData user) {
        adController.showInterstitial();
        Intent intent = new Intent(init.context, ViewUser.class);
        // The extra key "uid" carries the selected user's id to ViewUser.
        intent.putExtra("uid", user.uid);
        startActivity(intent);
        AppUtils.applyEnterAnimation(init.activity);
    }

    @Override
    public void onBackPressed() {
        // When showInterstitial returns true, the back press is consumed. Only false finishes
        // the screen.
        if (!adController.showInterstitial()) {
            finish();
            AppUtils.applyExitAnimation(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.users);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        final Init init = new Init(this);
        UserLoader loader = new UserLoader(this);
        LinearLayout adView = findViewById(R.id.adView);
        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        final RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Three columns stacked vertically, so items of different heights pack without row gaps.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is attached before the Core.app check, so the grid exists even when that
        // check fails and the app restarts.
        this.adapter = new UserAdapter(loader, user -> openUser(init, user));
        recyclerView.setAdapter(this.adapter);
        if (!Core.app(this)) {
            AppUtils.restartApp(this);
            // Returning here skips the banner, the interstitial load and both listeners.
            return;
        }
        adController.addAdaptiveBanner(adView);
        // Preloaded here, since openUser and onBackPressed later call showInterstitial.
        adController.loadInterstitial();
        swipeRefreshLayout.setOnRefreshListener(() -> {
                onRefresh(swipeRefreshLayout);
        });
        toolbar.setOnClickListener(v -> {
            scrollToTop(recyclerView, v);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the search icon menu, and the base class result decides whether the menu is shown.
        getMenuInflater().inflate(R.menu.menu_search_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
