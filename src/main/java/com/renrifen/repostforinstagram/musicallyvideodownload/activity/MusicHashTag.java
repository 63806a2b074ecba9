/*
 * Shows videos for the item named by the "id" and "title" extras in a tab pager, with one
 * VideoListFragment per icon in the music_tab array. The "viewType" extra chooses both the title
 * style, a leading "#" when it is 1, and the list type each fragment gets as its "type" argument.
 * TabLayout and ViewPager are linked in both directions so that swipes and tab taps stay in step.
 * All setup, tabs included, happens only when Core.app returns true. Back first offers an
 * interstitial.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.LinearLayout;

import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.adapter.FragmentListPagerAdapter;
import com.renrifen.repostforinstagram.musicallyvideodownload.fragment.VideoListFragment;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Init;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AppUtils;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Core;

import java.util.ArrayList;

public class MusicHashTag extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Init init;

    /**
     * Builds one fragment and one tab per music_tab entry in the same order, so tab i shows
     * fragment i. Tab 0 gets list type 11 when viewType is 1 and 9 otherwise; tab 1 gets 12 or 10.
     * Any further entry keeps list type 0. For example, viewType 1 yields types 11 and 12, and
     * viewType 0 yields 9 and 10.
     */
    private void setupTabs(int viewType, String id) {
        ArrayList<Fragment> fragments = new ArrayList<>();
        TypedArray tabIcons = init.resources.obtainTypedArray(R.array.music_tab);
        for (int i = 0; i < tabIcons.length(); i++) {
            Bundle args = new Bundle();
            int listType = 0;
            // list type passed to the fragment, depending on tab and view type
            switch (i) {
                case 0:
                    listType = viewType == 1 ? 11 : 9;
                    break;
                case 1:
                    listType = viewType == 1 ? 12 : 10;
                    break;
            }
            args.putInt("type", listType);
            // id is passed on as is, including null when the extra is absent.
            args.putString("id", id);
            VideoListFragment fragment = new VideoListFragment();
            fragment.setArguments(args);
            fragments.add(fragment);
            // The icon is read by index, with -1 as the default when the entry has no resource.
            tabLayout.addTab(tabLayout.newTab().setIcon(tabIcons.getResourceId(i, -1)));
        }
        tabIcons.recycle();
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Swipes update the selected tab; the listener below turns tab taps into page changes.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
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

    @Override
    public void onBackPressed() {
        // The screen closes only when showInterstitial returns false.
        if (!adController.showInterstitial()) {
            finish();
            AppUtils.applyExitAnimation(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_hashtag);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        init = new Init(this);
        LinearLayout adView = findViewById(R.id.adView);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        if (!Core.app(this)) {
            AppUtils.openStorePage(this);
        } else {
            adController.addAdaptiveBanner(adView);
            adController.loadInterstitial();
            Intent intent = getIntent();
            String id = intent.getStringExtra("id");
            String title = intent.getStringExtra("title");
            // A missing extra gives 0, which means the plain title and list types 9 and 10.
            int viewType = intent.getIntExtra("viewType", 0);
            // With viewType 1 a title such as "abc" is shown as "#abc".
            setTitle(viewType == 1 ? "#" + title : title);
            setupTabs(viewType, id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_icon_home, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
