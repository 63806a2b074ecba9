/*
 * Shows paged search results for one keyword in one of three categories and opens a detail screen
 * when a result is tapped. onCreateView builds the list, reads the query and type from the
 * fragment arguments and loads the first page. Scrolling near the end loads later pages through
 * fetchPage, which moves cursor forward by 20 while the server reports more results. setQuery
 * swaps the keyword through submitQuery and resetAndLoad, which clear the list and restart at
 * cursor 0. Each request is numbered through latestRequest, so a reply overtaken by a newer
 * request is dropped.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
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
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.MusicHashTag;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.ViewUser;
import com.renrifen.repostforinstagram.musicallyvideodownload.adapter.SearchAdapter;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.ChallengeInfo;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Device;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Init;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Music;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.SearchHashTag;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.SearchMusic;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.SearchUser;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.User;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AdManager;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AppUtils;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Endpoints;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.SpinnerHelper;

import org.apache.commons.lang3.StringUtils;

public class SearchFragment extends Fragment {

    private Init init;
    
    private Gson gson;
    private String query;
    /**
     * Read once from the arguments in onCreateView and never changed afterwards, so a fragment
     * always searches a single category.
     */
    private int type;
    private Device device;
    private SearchAdapter adapter;
    private LinearLayoutManager layoutManager;

    private SpinnerHelper loadingView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Last value given to setQuery; it becomes query only when it differs from the keyword already
     * shown.
     */
    private String pendingQuery;
    /**
     * Offset of the next page, stepped by 20 per page that reports more (0, 20, 40, ...), and put
     * back to 0 by resetAndLoad.
     */
    private int cursor = 0;
    /**
     * True only after a non-empty page whose reply flagged more results; every reply or error
     * clears it first, so a failed page stops paging until the next reset.
     */
    private boolean hasMore = false;
    /**
     * Set from sending until the reply arrives, so the scroll listener does not send a second
     * request for the same cursor.
     */
    private boolean loading = false;
    /** Numbers each request; only the answer to the latest one is used. */
    private int latestRequest = 0;

    /**
     * Sends one request for the page at cursor, and its listener appends the parsed results to the
     * adapter later on the reply. When offline it returns before setting loading, so a later
     * scroll or query can try again.
     */
    private void fetchPage() {
        refreshLayout.setRefreshing(false);
        if (!AppUtils.isNetworkAvailable(init.context))
            return;
        loading = true;
        loadingView.show();

        String url = "";

        // 0 = users, 1 = music, 2 = hashtags. The keyword is URI-encoded, as in Search, so a '#'
        // or '&' in it does not cut the query string short.
        switch (type) {
            case 0:
                url = Endpoints.buildUrl(device, "/aweme/v1/discover/search/?cursor=" + cursor + "&keyword=" + Uri.encode(query) + "&count=20&type=1&is_pull_refresh=0&hot_search=0&search_source");
                break;
            case 1:
                url = Endpoints.buildUrl(device, "/aweme/v1/music/search/?cursor=" + cursor + "&keyword=" + Uri.encode(query) + "&count=20&is_pull_refresh=1&hot_search=0");
                break;
            case 2:
                url = Endpoints.buildUrl(device, "/aweme/v1/challenge/search/?cursor=" + cursor + "&keyword=" + Uri.encode(query) + "&count=20&hot_search=0&is_pull_refresh=1&search_source=challenge");
                break;
        }

        // Pre-increment makes the first request 1 and gives each new request a higher number; the
        // listener keeps its own copy to compare with latestRequest when the reply arrives.
        final int request = ++latestRequest;
        AndroidNetworking.get(url)
                .setUserAgent(device.ua)
                .addHeaders("Cookie", device.cookies)
                .doNotCacheResponse().build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError error) {
                // An answer to a request that a newer one replaced (a new query) changes nothing.
                if (request != latestRequest)
                    return;
                // Hides the spinner and ends paging, leaving the pages already shown in place.
                loadingView.hide();
                loading = false;
                hasMore = false;
            }

            @Override
            public void onResponse(String response) {
                // After resetAndLoad starts a new query, a late reply for the old keyword would
                // otherwise append stale rows and move the new cursor.
                if (request != latestRequest)
                    return;
                loadingView.hide();
                loading = false;
                // Cleared before parsing, so an empty list, a missing flag or a parse failure each
                // end paging.
                hasMore = false;
                if (response != null) {
                    try {
                        if (!response.isEmpty()) {
                            switch (type) {
                                case 0:
                                    // The users and hashtags replies give hasMore as an int where
                                    // 1 means more, while the music reply gives a boolean.
                                    SearchUser userSearch = gson.fromJson(response, SearchUser.class);
                                    if (userSearch != null && userSearch.userList != null && userSearch.userList.size() > 0) {
                                        adapter.addUsers(userSearch.userList);

                                        if (userSearch.hasMore == 1) {
                                            hasMore = true;
                                            // The step of 20 matches count=20 in the request URL.
                                            cursor = cursor + 20;
                                        }
                                    }
                                    break;
                                case 1:
                                    SearchMusic musicSearch = gson.fromJson(response, SearchMusic.class);
                                    if (musicSearch != null && musicSearch.music != null && musicSearch.music.size() > 0) {
                                        adapter.addMusic(musicSearch.music);

                                        if (musicSearch.hasMore) {
                                            hasMore = true;
                                            cursor = cursor + 20;
                                        }
                                    }
                                    break;
                                case 2:
                                    SearchHashTag tagSearch = gson.fromJson(response, SearchHashTag.class);
                                    if (tagSearch != null && tagSearch.challengeList != null && tagSearch.challengeList.size() > 0) {
                                        adapter.addChallenges(tagSearch.challengeList);

                                        if (tagSearch.hasMore == 1) {
                                            hasMore = true;
                                            cursor = cursor + 20;
                                        }
                                    }
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // A malformed reply is only logged; loading and hasMore were already
                        // cleared, so earlier pages stay on screen and paging stops.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Does nothing for a null pending query or when StringUtils.equals(query, pendingQuery) holds.
     * Otherwise it adopts the pending query and reloads from the first page.
     */
    private void submitQuery() {
        if (pendingQuery == null || StringUtils.equals(query, pendingQuery))
            return;

        query = pendingQuery;
        resetAndLoad();
    }

    /**
     * Clears loading as well, because a request still running for the old query would otherwise
     * block nothing yet leave the flag set; its reply is dropped anyway through latestRequest. The
     * null checks cover the adapter and layout manager, but fetchPage still reads refreshLayout
     * and init, so the view must already exist.
     */
    private void resetAndLoad() {
        hasMore = false;
        loading = false;
        cursor = 0;

        if (adapter != null)
            adapter.clear();

        if (layoutManager != null)
            layoutManager.scrollToPosition(0);

        fetchPage();
    }

    /**
     * Passing the same keyword twice sends no second request; a null keyword is ignored.
     */
    public void setQuery(String query) {
        pendingQuery = query;
        submitQuery();
    }

    /**
     * True until onCreateView has run, since refreshLayout is only assigned there and fetchPage
     * needs it.
     */
    public boolean isViewMissing() {
        return refreshLayout == null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);


        // Init wraps the host activity and supplies the context, activity, resources and config
        // used across the fragment.
        init = new Init(getActivity());

        gson = new Gson();
        // The saved device's ua and cookies are sent with every request, and the device is also
        // handed to Endpoints.buildUrl.
        device = init.config.getSavedDevice();

        AdManager adManager = new AdManager(init.context);

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(init.activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // MusicHashTag tells the two callers apart by viewType: 1 for a hashtag and 0 for music,
        // each with its own id and title.
        adapter = new SearchAdapter(init.resources, adManager,
                new SearchAdapter.OnSearchResultListener() {
                    @Override
                    public void onChallengeSelected(ChallengeInfo challengeInfo) {
                        Intent intent = new Intent(init.context, MusicHashTag.class);
                        intent.putExtra("id", challengeInfo.cid);
                        intent.putExtra("title", challengeInfo.chaName);
                        intent.putExtra("viewType", 1);
                        startActivity(intent);

                        AppUtils.applyEnterAnimation(init.activity);
                    }

                    @Override
                    public void onMusicSelected(Music music) {
                        Intent intent = new Intent(init.context, MusicHashTag.class);
                        intent.putExtra("id", music.idStr);
                        intent.putExtra("title", music.title);
                        intent.putExtra("viewType", 0);
                        startActivity(intent);

                        AppUtils.applyEnterAnimation(init.activity);
                    }

                    @Override
                    public void onUserSelected(User user) {
                        Intent intent = new Intent(init.context, ViewUser.class);
                        intent.putExtra("uid", user.uid);
                        startActivity(intent);

                        AppUtils.applyEnterAnimation(init.activity);
                    }
                });

        recyclerView.setAdapter(adapter);

        ImageView imgLoading = view.findViewById(R.id.loading);
        loadingView = new SpinnerHelper(imgLoading);

        Bundle bundle = getArguments();

        // The arguments must carry "query" and "type"; a missing or empty query leaves the list
        // empty until setQuery supplies one.
        query = bundle.getString("query");
        type = bundle.getInt("type");

        if (query != null && !query.isEmpty()) {
            fetchPage();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked on each scroll state change; for example, with the first visible item at
                // 15, 5 items visible and 21 in total, 15 + 5 + 1 = 21 reaches the total, so the
                // next page is requested.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                if ((pastVisibleItems + visibleItemCount + 1) >= totalItemCount) {
                    // Only when the last reply flagged more and no request is in flight, so
                    // repeated scroll events send one request.
                    if (hasMore && !loading) {
                        fetchPage();
                    }
                }
            }
        });

        return view;
    }
}
