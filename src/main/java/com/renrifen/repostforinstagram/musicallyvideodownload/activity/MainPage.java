/*
 * Main screen: a drawer menu and a three-column grid of feed videos, fetched page by page through
 * AndroidNetworking, parsed with Gson and appended to VideoListAdapter. loadFeed sends each
 * request with the saved Device's user agent and cookies. The scroll listener asks for more as the
 * end of the grid nears. It uses the shared loading and hasMore flags to avoid overlapping loads
 * and to choose between the next page and a full reload. A request counter lets only the newest
 * answer touch those flags and the adapter. When config.isFeaturesEnabled returns true, the feed
 * is never fetched, the drawer gets the shorter menu and layoutMenu is hidden.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.error.ANError;
import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.adapter.VideoListAdapter;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.AwemeList;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Device;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Init;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.TiktokList;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AppUtils;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Core;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Endpoints;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.SpinnerHelper;

public class MainPage extends BaseActivity {

    private com.google.gson.Gson gson;
    private VideoListAdapter feedAdapter;
    private SwipeRefreshLayout refreshLayout;
    private DrawerLayout drawer;
    private SpinnerHelper loader;
    private Init init;
    private GridLayoutManager layoutManager;
    private Device device;
    /**
     * True while a feed request is out; set in loadFeed and cleared only by the callback of the
     * latest request. The scroll listener sends nothing while it is set.
     */
    private boolean loading = false;
    /**
     * Taken from the last response's hasMore field; when false, the scroll listener reloads from
     * scratch instead of asking for the next page.
     */
    private boolean hasMore = false;
    /**
     * Numbers each feed request; only the answer to the latest one is used.
     */
    private int latestRequest = 0;

    private static void scrollToTop(RecyclerView recyclerView, View v) {
        recyclerView.scrollToPosition(0);
    }

    private void onUserButtonClicked(View view) {
        openUsers();
    }

    /**
     * Opens ViewVideo only when showInterstitial returns false; otherwise the tap is dropped. The
     * item travels as JSON under the "AwemeList" key.
     */
    private void openVideo(AwemeList awemeList) {
        if (!adController.showInterstitial()) {
            Intent intent = new Intent(init.context, ViewVideo.class);
            intent.putExtra("AwemeList", gson.toJson(awemeList));
            startActivity(intent);
            AppUtils.applyEnterAnimation(init.activity);
        }
    }

    /**
     * Item IDs are the array indexes assigned in onCreate, and each switch here must match the
     * title array chosen there by the same isFeaturesEnabled test. With features disabled, IDs 0
     * to 6 are handled; with features enabled, IDs 0 to 3. For example, ID 4 opens History in the
     * first layout but matches nothing in the second. An unmatched ID leaves intent null and only
     * closes the drawer.
     */
    private boolean navigate(final MenuItem item) {
        Intent intent = null;
        if (!init.config.isFeaturesEnabled()) {
            switch (item.getItemId()) {
                case 0:
                    intent = new Intent(init.context, DownloadList.class);
                    break;
                case 1:
                    intent = new Intent(init.context, AddUrl.class);
                    break;
                case 2:
                    intent = new Intent(init.context, Users.class);
                    break;
                case 3:
                    intent = new Intent(init.context, Favorite.class);
                    break;
                case 4:
                    intent = new Intent(init.context, History.class);
                    break;
                case 5:
                    intent = new Intent(init.context, Setting.class);
                    break;
                case 6:
                    // The store page opens only when showInterstitial returns false; intent stays
                    // null, so the start block below is skipped.
                    if (!adController.showInterstitial()) {
                        AppUtils.openStorePage(init.activity);
                    }
                    break;
            }
        } else {
            switch (item.getItemId()) {
                case 0:
                    intent = new Intent(init.context, Users.class);
                    break;
                case 1:
                    intent = new Intent(init.context, Favorite.class);
                    break;
                case 2:
                    intent = new Intent(init.context, History.class);
                    break;
                case 3:
                    if (!adController.showInterstitial()) {
                        AppUtils.openStorePage(init.activity);
                    }
                    break;
            }
        }
        if (intent != null) {
            // The result of showInterstitial is ignored here: the chosen screen starts either way.
            adController.showInterstitial();
            startActivity(intent);
            AppUtils.applyEnterAnimation(init.activity);
        }
        drawer.closeDrawers();
        // Returning true marks the item as handled, which lets NavigationView show it as selected.
        return true;

    }

    /**
     * The saved Device is read again first, so a changed device is used by the reload.
     */
    private void onReloadClicked(View view) {
        device = init.config.getSavedDevice();
        adController.showInterstitial();
        loadFeed(2);
    }

    // type 0: first load, 1: next page, 2: reload from scratch
    private void loadFeed(int type) {
        refreshLayout.setRefreshing(false);
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }
        if (init.config.isFeaturesEnabled()) {
            return;
        }
        loader.show();
        loading = true;
        String url = Endpoints.buildUrl(device, "/aweme/v1/feed/?type=0&max_cursor=0&count=6&filter_warn=0");
        switch (type) {
            case 2:
                url += "&min_cursor=0&pull_type=1&req_from";
                // The grid is emptied as soon as a reload is sent, before its answer arrives.
                feedAdapter.clear();
                break;
            case 0:
                url += "&min_cursor=0&pull_type=0&req_from=enter_auto";
                break;
            case 1:
                url += "&min_cursor=-1&pull_type=2&req_from";
                break;
        }

        // The user agent always comes from device.ua, so device must be non-null here; cookies are
        // added only when the Device has them.
        com.androidnetworking.common.ANRequest.GetRequestBuilder req = AndroidNetworking.get(url).setUserAgent(device.ua).doNotCacheResponse();
        if (device.cookies != null) {
            req.addHeaders("Cookie", device.cookies);
        }

        // For example, a reload sent as request 3 while request 2 is still out makes request 2's
        // answer return early. loading then stays true until request 3 answers.
        final int request = ++latestRequest;
        req.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError e) {
                // An answer to a request that a newer one replaced (a reload) changes nothing.
                if (request != latestRequest) {
                    return;
                }
                loader.hide();
                loading = false;
                // With hasMore false, the next scroll near the end asks for a full reload.
                hasMore = false;
            }

            @Override
            public void onResponse(String response) {
                if (request != latestRequest) {
                    return;
                }
                loader.hide();
                loading = false;
                // Both flags are reset before parsing, so a null, unparsable or list-less answer
                // leaves hasMore false; only a parsed list with hasMore equal to 1 sets it.
                hasMore = false;
                if (response != null) {
                    try {
                        TiktokList tiktokList = gson.fromJson(response, TiktokList.class);
                        if (tiktokList != null && tiktokList.awemeList != null) {
                            feedAdapter.addItems(tiktokList.awemeList);
                            // The grid is topped up: while the adapter reports fewer than 13 items
                            // after adding, another next-page request goes out at once. For
                            // example, 8 items trigger a new request, and the chain stops once the
                            // count reaches 13. The chain also stops when an answer has no list or
                            // there is no network. The nested call sets loading to true again
                            // after the reset above.
                            if (feedAdapter.getItemCount() < 13) {
                                loadFeed(1);
                            }
                            if (tiktokList.hasMore == 1) {
                                hasMore = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Opens Users whatever showInterstitial returns.
     */
    private void openUsers() {
        adController.showInterstitial();
        startActivity(new Intent(this, Users.class));
        AppUtils.applyEnterAnimation(this);
    }

    private void reloadFeed() {
        device = init.config.getSavedDevice();
        loadFeed(2);
    }

    /**
     * Back never leaves this screen; it only opens or closes the drawer.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawers();
        } else {
            drawer.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page);
        init = new Init(this);
        gson = new com.google.gson.Gson();
        device = init.config.getSavedDevice();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        NavigationView navigationView = findViewById(R.id.navigationView);
        drawer = findViewById(R.id.drawerLayout);
        LinearLayout adView = findViewById(R.id.adView);
        ImageView loadingView = findViewById(R.id.loading);
        loader = new SpinnerHelper(loadingView);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(this, 3);
        // The adapter also gets adController; the span lookup below asks the adapter which
        // positions are ads.
        feedAdapter = new VideoListAdapter(adController, this::openVideo);
        // Ad positions take all 3 spans, so each sits alone on a full row, and every other item
        // takes 1 span.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (feedAdapter.isAdPosition(position)) {
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(feedAdapter);
        toolbar.setOnClickListener(v -> MainPage.scrollToTop(recyclerView, v));
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        FloatingActionButton reloadBtn = findViewById(R.id.fab_reload);
        FloatingActionButton userBtn = findViewById(R.id.fab_user);
        LinearLayout menuLayout = findViewById(R.id.layoutMenu);
        if (!Core.app(this)) {
            AppUtils.openStorePage(this);
        } else {
            adController.addAdaptiveBanner(adView);
            adController.loadInterstitial();
            Menu drawerMenu = navigationView.getMenu();
            String[] menuTitle;
            TypedArray menuIcon;
            if (!init.config.isFeaturesEnabled()) {
                menuTitle = init.resources.getStringArray(R.array.menu_title_features);
                menuIcon = init.resources.obtainTypedArray(R.array.menu_icon_features);
            } else {
                menuTitle = init.resources.getStringArray(R.array.menu_title);
                menuIcon = init.resources.obtainTypedArray(R.array.menu_icon);
            }
            // Each item gets ID and order equal to its index i, which is what navigate switches
            // on. The title and icon arrays must share one order, and an icon entry without a
            // resource gives -1.
            for (int i = 0; i < menuTitle.length; i++) {
                drawerMenu.add(0, i, i, menuTitle[i]).setIcon(menuIcon.getResourceId(i, -1));
            }
            // The TypedArray has to be recycled after use; the String array needs no such step.
            menuIcon.recycle();
            android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                    this,
                    drawer,
                    toolbar,
                    R.string.open_drawer,
                    R.string.close_drawer) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                }
            };
            // syncState matches the toggle icon to the drawer's current open or closed state.
            toggle.syncState();
            navigationView.setNavigationItemSelectedListener(this::navigate);
            // The first load runs only here, after loader, adapter and refreshLayout exist,
            // because loadFeed uses all three.
            loadFeed(0);
            refreshLayout.setOnRefreshListener(this::reloadFeed);
            reloadBtn.setOnClickListener(this::onReloadClicked);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Loads more once the end of the visible range is within four items of the
                    // total. For example, first visible 12 plus 9 visible plus 4 makes 25, which
                    // is at least 24, so a load starts. This runs on scroll state changes, not in
                    // onScrolled. With hasMore false it sends a reload, which clears the grid.
                    if (!loading && (visibleItemCount + firstVisibleItem) + 4 >= totalItemCount) {
                        loadFeed(hasMore ? 1 : 2);
                    }
                }
            });

            userBtn.setOnClickListener(this::onUserButtonClicked);

            if (init.config.isFeaturesEnabled()) {
                menuLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_search_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The user icon opens Users, and the item is still passed to super, whose result is
        // returned.
        if (itemId == R.id.user_icon)
            openUsers();
        return super.onOptionsItemSelected(item);
    }
}
