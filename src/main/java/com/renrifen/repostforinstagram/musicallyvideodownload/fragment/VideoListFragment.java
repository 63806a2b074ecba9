/*
 * Shows a three-column grid of videos for one user, music or hashtag, and opens a video screen on
 * tap unless an interstitial ad is shown instead. onCreateView reads the type and id from the
 * arguments and loads the first page. fetchPage appends each page, takes the next cursor from the
 * reply and chains further fetches while fewer than 12 items are shown. Swipe-to-refresh reloads
 * the saved device, clears the adapter and starts again at cursor 0, and scrolling near the end
 * fetches the next page. Each request is numbered, so only the latest reply changes state.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.ViewVideo;
import com.renrifen.repostforinstagram.musicallyvideodownload.adapter.VideoListAdapter;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.AwemeList;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Device;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Init;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.TiktokList;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AdManager;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AppUtils;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Endpoints;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.SpinnerHelper;

public class VideoListFragment extends Fragment {

    private Init init;

    private Gson gson;
    private Device device;
    private GridLayoutManager gridLayoutManager;
    private VideoListAdapter videoAdapter;

    private SwipeRefreshLayout refreshLayout;

    private SpinnerHelper loadingView;
    /**
     * User, music or challenge id from the arguments, put into the URL as is.
     */
    private String targetId;
    private int type;

    private boolean loading = false;
    private boolean hasMore = false;
    /** Numbers each request; only the answer to the latest one is used. */
    private int latestRequest = 0;
    /**
     * Position of the next page as returned by the server, not a count of items; 0 asks for the
     * first page.
     */
    private Long cursor = 0L;

    /**
     * Does not touch loading; the fetchPage that follows in refresh sets it again, and
     * latestRequest makes any reply still in flight count for nothing.
     */
    private void resetPaging() {
        videoAdapter.clear();

        cursor = 0L;
        hasMore = false;
    }

    /**
     * The tap opens the video only when showInterstitial returns false; the video travels as JSON
     * in the "AwemeList" extra.
     */
    private void openVideo(AdManager adManager, AwemeList video) {
        if (!adManager.showInterstitial()) {
            Intent intent = new Intent(init.context, ViewVideo.class);
            intent.putExtra("AwemeList", gson.toJson(video));
            startActivity(intent);

            AppUtils.applyEnterAnimation(init.activity);
        }
    }

    /**
     * Requests 21 items at cursor for the list chosen by type and appends them on reply; offline
     * it returns without setting loading, so a later scroll or refresh can retry.
     */
    private void fetchPage() {
        refreshLayout.setRefreshing(false);

        if (!AppUtils.isNetworkAvailable(init.context))
            return;

        loadingView.show();
        loading = true;

        String url = "";

        // 7/8 = user posts/likes, 9/10 = music popular/latest, 11/12 = hashtag popular/latest
        switch (type) {
            case 7:
                url = Endpoints.buildUrl(device, "/aweme/v1/aweme/post/?max_cursor=" + cursor + "&user_id=" + targetId + "&count=21&retry_type=no_retry");
                break;
            case 8:
                url = Endpoints.buildUrl(device, "/aweme/v1/aweme/favorite/?max_cursor=" + cursor + "&user_id=" + targetId + "&count=21&retry_type=no_retry");
                break;
            case 9:
                url = Endpoints.buildUrl(device, "/aweme/v1/music/aweme/?music_id=" + targetId + "&cursor=" + cursor + "&type=6&count=21&retry_type=no_retry");
                break;
            case 10:
                url = Endpoints.buildUrl(device, "/aweme/v1/music/fresh/aweme/?music_id=" + targetId + "&cursor=" + cursor + "&type=6&count=21&retry_type=no_retry");
                break;
            case 11:
                url = Endpoints.buildUrl(device, "/aweme/v1/challenge/aweme/?ch_id=" + targetId + "&query_type=0&cursor=" + cursor + "&type=5&count=21&retry_type=no_retry");
                break;
            case 12:
                url = Endpoints.buildUrl(device, "/aweme/v1/challenge/fresh/aweme/?ch_id=" + targetId + "&query_type=0&cursor=" + cursor + "&type=5&count=21&retry_type=no_retry");
                break;
        }

        // Pre-increment gives each request a higher number, and the listener keeps its own copy
        // for the staleness check.
        final int request = ++latestRequest;
        AndroidNetworking.get(url)
                .setUserAgent(device.ua)
                .addHeaders("Cookie", device.cookies)
                .doNotCacheResponse().build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                // An answer to a request that a newer one replaced (a refresh) changes nothing.
                if (request != latestRequest)
                    return;
                loadingView.hide();
                loading = false;
                hasMore = false;
            }

            @Override
            public void onResponse(String response) {
                if (request != latestRequest)
                    return;
                loadingView.hide();
                loading = false;

                // Cleared before parsing, so an empty list, a parse failure or a reply without
                // hasMore == 1 ends paging.
                hasMore = false;

                if (response == null) {
                    return;
                }

                try {
                    TiktokList data = gson.fromJson(response, TiktokList.class);
                    if (data != null && data.awemeList != null && data.awemeList.size() > 0) {

                        videoAdapter.addItems(data.awemeList);

                        if (data.hasMore == 1) {
                            hasMore = true;
                            // Prefers maxCursor and falls back to cursor when the reply omits
                            // maxCursor.
                            cursor = data.maxCursor != null ? data.maxCursor : data.cursor;

                            // keep loading until the grid has enough items to scroll
                            if (videoAdapter.getItemCount() < 12) {
                                // Chains requests until the grid can scroll; for example, pages of
                                // 5 items give 5, 10 and then 15, so the third reply stops the
                                // chain, and a reply without more ends it earlier.
                                fetchPage();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void refresh() {
        // Reloads the device, so a device saved since the fragment opened is used for the fresh
        // list.
        device = init.config.getSavedDevice();

        resetPaging();
        fetchPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        init = new Init(getActivity());
        
        gson = new Gson();
        device = init.config.getSavedDevice();

        AdManager adManager = new AdManager(init.context);

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        gridLayoutManager = new GridLayoutManager(init.context, 3);
        videoAdapter = new VideoListAdapter(adManager, video -> openVideo(adManager, video));

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad rows fill all 3 columns, and every other row takes one cell.
                if (videoAdapter.isAdPosition(position)) {
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(videoAdapter);

        ImageView imgLoading = view.findViewById(R.id.loading);
        loadingView = new SpinnerHelper(imgLoading);

        Bundle bundle = getArguments();

        type = bundle.getInt("type");
        targetId = bundle.getString("id");

        // Unlike search, the first page loads at once whatever the arguments hold.
        fetchPage();

        refreshLayout.setOnRefreshListener(() -> refresh());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();

                // Starts the next page 4 items before the end; for example, with the first visible
                // item at 10, 9 items visible and 23 in total, 10 + 9 + 4 = 23 triggers a fetch.
                if ((pastVisibleItems + visibleItemCount + 4) >= totalItemCount) {
                    if (!loading && hasMore) {
                        fetchPage();
                    }
                }
            }
        });

        return view;
    }
}
