/*
 * Runs a user search screen with one SearchFragment per tab title, paged in a ViewPager that stays
 * in step with a TabLayout. Each fragment gets the launch query and its tab index. The action-bar
 * SearchView drives everything after that: short text shows the search history, longer text
 * fetches remote user suggestions into a MatrixCursor, and a submitted query is pushed into every
 * fragment that has a view. Picking a suggestion records it and resubmits it through the submit
 * listener. The fragments list built in onCreate is shared with submitQuery, and mSearchView
 * exists only after onCreateOptionsMenu has run.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.adapter.FragmentListPagerAdapter;
import com.renrifen.repostforinstagram.musicallyvideodownload.adapter.SuggestionAdapter;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.SearchHistory;
import com.renrifen.repostforinstagram.musicallyvideodownload.fragment.SearchFragment;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Device;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Init;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.SearchUser;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.User;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.UserList;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AppUtils;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Core;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Endpoints;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.VideoUtils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class Search extends BaseActivity {

    /**
     * Created in onCreateOptionsMenu, so it stays null until the menu is built; the listeners,
     * submitQuery and the suggestion callback all read it after that point.
     */
    private SearchView mSearchView;
    /**
     * Holds the trimmed launch query from the intent, or null when that extra is absent or empty;
     * submitQuery later overwrites it with the raw, untrimmed SearchView text.
     */
    private String query;
    private RelativeLayout rootLayout;
    private Gson gson;
    private Init init;
    private Device device;
    private SearchHistory history;
    /**
     * Holds one SearchFragment per tab, in tab order; submitQuery casts each entry back to
     * SearchFragment.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Screen width in pixels, read once in onCreate and applied as the width of the suggestion
     * drop-down.
     */
    private int screenWidth;

    private ViewPager viewPager;

    /**
     * Column names for the MatrixCursor built in fetchSuggestions; onSuggestionSelect reads the
     * text and icon back by these same names, and _id is filled with the row's list index.
     */
    private static final String[] suggestionColumns = {
            "_id",
            "suggest_text_1",
            "suggest_icon_1",
    };

    /**
     * When Core.app reports false, the app is restarted and onCreate returns before any cookie
     * fetch, ads or tabs are set up. In that case fragments stays null, and submitQuery then falls
     * through to opening MainPage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        this.init = new Init(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        this.history = new SearchHistory(this);
        this.gson = new Gson();

        // This saved device supplies the URL base, user agent and cookies that fetchSuggestions
        // sends.
        this.device = this.init.config.getSavedDevice();
        this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;

        this.rootLayout = findViewById(R.id.root);
        this.viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        LinearLayout adView = findViewById(R.id.adView);

        if (!Core.app(this)) {
            AppUtils.restartApp(this);
            return;
        }

        // Both callbacks are empty, so the screen neither waits for nor reacts to the cookie
        // fetch.
        VideoUtils.fetchCookies(this, this.init.config, new VideoUtils.RequestCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });

        this.adController.addAdaptiveBanner(adView);
        this.adController.loadInterstitial();

        // Only a non-empty extra is kept, and it is trimmed: " dance " becomes "dance". An
        // all-space extra passes the check and becomes an empty string.
        final String q = this.getIntent().getStringExtra("query");
        if (null != q && !q.isEmpty()) {
            this.query = q.trim();
        }

        this.fragments = new ArrayList<>();
        String[] titles = this.init.resources.getStringArray(R.array.search_tab);
        Bundle args;
        // Tab index n serves as both the fragment's "type" argument and its page position, so tab
        // n and page n always refer to the same fragment.
        for (int n = 0; n < titles.length; n++) {
            args = new Bundle();
            args.putString("query", this.query);
            args.putInt("type", n);

            SearchFragment fragment = new SearchFragment();
            fragment.setArguments(args);
            this.fragments.add(fragment);

            // StringUtils.capitalize changes only the first character, so "users" becomes "Users".
            TabLayout.Tab tab = tabLayout.newTab().setText(StringUtils.capitalize(titles[n]));
            tabLayout.addTab(tab);
        }

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(this.getSupportFragmentManager(), this.fragments);
        this.viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one in memory.
        this.viewPager.setOffscreenPageLimit(3);
        // Paging updates the selected tab here, and the listener below moves the pager when a tab
        // is picked, so the two stay in sync in both directions.
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The adapter starts with a null cursor, so the list stays empty until the first text change
     * supplies history or remote results.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_searchview, menu);
        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        this.mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();

        // getSystemService can return null, in which case the view is left without searchable
        // info.
        if (null != searchManager) {
            this.mSearchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        }

        // Maps the suggest_text_1 column to R.id.title in each row of suggestion_adapter.
        this.mSearchView.setSuggestionsAdapter(new SuggestionAdapter(
                this,
                R.layout.suggestion_adapter,
                null,
                new String[] { SearchManager.SUGGEST_COLUMN_TEXT_1 },
                new int[]{ R.id.title },
                CursorAdapter.FLAG_AUTO_REQUERY
        ));
        // These three calls open the search field already expanded but without focus.
        this.mSearchView.setIconifiedByDefault(true);
        this.mSearchView.onActionViewExpanded();
        this.mSearchView.clearFocus();

        final SearchView.SearchAutoComplete autoCompleteTextView = this.mSearchView.findViewById(R.id.search_src_text);
        if (null != autoCompleteTextView) {
            autoCompleteTextView.setThreshold(0);
            View dropDownAnchor = this.mSearchView.findViewById(autoCompleteTextView.getDropDownAnchor());
            if (null != dropDownAnchor){
                // On every layout change of the anchor, the drop-down width is reset to the full
                // screen width.
                dropDownAnchor.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> adjustDropDownWidth(autoCompleteTextView, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
            }
        }

        // Passing false fills in the launch query without submitting it; the fragments already
        // received it through their arguments.
        if (null != this.query && !this.query.isEmpty()) {
            this.mSearchView.setQuery(this.query, false);
        }
        this.mSearchView.setQueryHint(getResources().getString(R.string.search_hint));

        this.mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int i) {
                // Reads row i from whichever cursor the adapter currently holds, either history or
                // remote results.
                Cursor cursor = (Cursor) mSearchView.getSuggestionsAdapter().getItem(i);
                String query = cursor.getString(cursor.getColumnIndex("suggest_text_1"));
                String avatar = cursor.getString(cursor.getColumnIndex("suggest_icon_1"));

                history.add(query, avatar);

                // Passing true submits the text, which runs onQueryTextSubmit and from there
                // submitQuery.
                mSearchView.setQuery(query, true);
                return true;
            }

            @Override
            public boolean onSuggestionClick(int i) {
                // A click is handled the same way as a keyboard selection.
                return onSuggestionSelect(i);
            }
        });

        this.mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submits only when more than two characters remain once spaces are removed: "a b
                // c" leaves 3 and submits, while "ab " leaves 2 and is ignored. Returning true in
                // both cases stops SearchView from running its own submit action.
                if (s.replace(" ", "").length() > 2) {
                    AppUtils.hideKeyboard(init.context, rootLayout);
                    adController.showInterstitial();
                    history.add(s, "");
                    submitQuery();
                    mSearchView.clearFocus();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // This count includes spaces. At three or more characters, suggestions come from
                // the network; shorter text, including an empty field, swaps back to the history
                // cursor.
                if (s.length() >= 3) {
                    fetchSuggestions(s);
                } else {
                    mSearchView.getSuggestionsAdapter().changeCursor(history.getCursor());
                }
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // When an interstitial is shown, the activity stays open; it finishes only when no ad was
        // shown.
        if (!this.adController.showInterstitial()) {
            this.finish();
            AppUtils.applyExitAnimation(this);
        }
    }

    /**
     * Ignores the layout coordinates and only re-applies the stored screen width.
     */
    private void adjustDropDownWidth(SearchView.SearchAutoComplete autoCompleteTextView, View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        autoCompleteTextView.setDropDownWidth(this.screenWidth);
    }

    /**
     * Sends the current SearchView text to every tab fragment that has a view. When no fragment
     * takes it, including when fragments is null after an early return from onCreate, it opens
     * MainPage; this activity is not finished by that call.
     */
    private void submitQuery() {
        this.query = this.mSearchView.getQuery().toString();

        if (this.query.isEmpty()) {
            return;
        }

        boolean queryUnhandled = true;
        String userName = null;

        // Suggestions read "nickname @uniqueId"; search by the unique id when one is given
        if (this.query.contains(" @")) {
            // For example, "Ann @ann_1" splits into "Ann" and "ann_1", so "ann_1" is searched.
            // "Ann @" yields a single part, and "a @b @c" yields three, so the full text is used
            // in both cases.
            String[] queryPart = this.query.split(" @");
            if (queryPart.length == 2 && !queryPart[1].isEmpty()) {
                userName = queryPart[1];
            }
        }

        if (null != this.fragments && this.fragments.size() > 0) {
            for (int n = 0; n < this.fragments.size(); n++) {
                SearchFragment fragment = (SearchFragment) this.fragments.get(n);
                // Fragments whose view is missing are skipped and do not count as handling the
                // query.
                if (null != fragment && !fragment.isViewMissing()) {
                    fragment.setQuery(null != userName ? userName : this.query);
                    queryUnhandled = false;
                }
            }
        }

        if (queryUnhandled) {
            Intent intent = new Intent(this, MainPage.class);
            startActivity(intent);
            AppUtils.applyExitAnimation(this);
        }
    }

    private void fetchSuggestions(String q) {
        // Uri.encode escapes the keyword, so spaces or an ampersand in it cannot break the query
        // string.
        String url = Endpoints.buildUrl(this.device, "/aweme/v1/discover/search/?cursor=0&keyword=" + Uri.encode(q) + "&count=10&type=1&is_pull_refresh=0&hot_search=0&search_source");

        AndroidNetworking.get(url)
            .setUserAgent(this.device.ua)
            .addHeaders("Cookie", this.device.cookies)
            .doNotCacheResponse()
            .build()
            .getAsString(new StringRequestListener() {
                // Errors are ignored, and the suggestions already shown stay in place.
                @Override
                public void onError(ANError anError) {

                }

                @Override
                public void onResponse(String response) {
                    // An answer for text that has changed since is dropped, so it can't replace
                    // the suggestions for newer text.
                    if (!q.equals(mSearchView.getQuery().toString())) {
                        return;
                    }
                    try {
                        if (response != null && !response.isEmpty()) {
                            // Malformed JSON throws here and is caught below, which leaves the
                            // current suggestions untouched.
                            SearchUser searchUser = gson.fromJson(response, SearchUser.class);
                            if (null != searchUser) {
                                if (null != searchUser.userList && searchUser.userList.size() > 0) {
                                    User user;
                                    String title, avatar;
                                    UserList item;
                                    MatrixCursor cursor = new MatrixCursor(suggestionColumns);

                                    for (int n = 0; n < searchUser.userList.size(); n++) {
                                        item = searchUser.userList.get(n);
                                        // Null entries are skipped, but _id keeps the original
                                        // index, so the ids can have gaps: with item 1 null, the
                                        // rows are 0 and 2.
                                        if (null != item && null != item.user) {
                                            user = item.user;
                                            title = user.nickname + " @" + user.uniqueId;
                                            avatar = VideoUtils.getUserAvatarUrl(user);
                                            cursor.addRow(new Object[]{ n, title, avatar });
                                        }
                                    }

                                    // An empty result does not replace the cursor, so the previous
                                    // suggestions remain.
                                    if (cursor.getCount() > 0) {
                                        mSearchView.getSuggestionsAdapter().changeCursor(cursor);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }
}
