/*
 * Shows the profile of one user whose id arrives as the "uid" intent extra. onCreate binds the
 * views, checks Core.app, starts the ads and calls loadUser. loadUser fetches the profile JSON
 * with the saved device's user agent and cookies, and closes the screen on an empty, unparsable or
 * user-less reply. bindUser fills the header from the parsed User, builds a UserData record for
 * the save button, starts an avatar download whose blurred copy and palette recolor the header,
 * tab bar, button and system bars, and calls setupTabs to create one video list page per tab icon.
 * targetUser is set only after a good response, and every click handler that reads it is attached
 * later, in bindUser.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.error.ANError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.adapter.FragmentListPagerAdapter;
import com.renrifen.repostforinstagram.musicallyvideodownload.dialog.RateMeDialog;
import com.renrifen.repostforinstagram.musicallyvideodownload.dialog.ShareUserDialog;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.UserLoader;
import com.renrifen.repostforinstagram.musicallyvideodownload.fragment.VideoListFragment;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Device;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Init;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.User;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.UserData;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.UserInfo;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AppUtils;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.BlurHelper;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Core;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Endpoints;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.ShareHelper;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.SpinnerHelper;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.VideoUtils;

import java.util.ArrayList;

/**
 * adController, used for banners and interstitials throughout, is not declared here and is
 * inherited from BaseActivity.
 */
public class ViewUser extends BaseActivity {

    private Gson gson;
    private Init init;
    private UserLoader userLoader;
    private SpinnerHelper spinnerHelper;
    private ShareHelper shareHelper;
    /**
     * Null until loadUser parses a response with a user. bindUser, the share, Instagram, YouTube
     * and save handlers, and setupTabs all dereference it.
     */
    private User targetUser;
    /**
     * Read once in onCreate from the saved config. It supplies the endpoint base, the user agent
     * and the cookies for the profile request, and the user agent for the avatar request.
     */
    private Device device;

    private ImageView thumbnail;
    private ImageView imageBackground;
    private SimpleDraweeView userThumbnail;

    private TextView titleView;
    private TextView descView;
    private TextView shortIdView;
    private TextView heartsView;
    private TextView followersView;
    private TextView followingView;
    private TextView birthdayView;
    private TextView locationView;
    private TextView genderView;
    private TextView instagramView;
    private TextView youtubeView;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private WebView webView;
    private FloatingActionButton addUserFab;

    /**
     * Starts white and becomes the palette's dominant color once the avatar loads. It is handed to
     * ShareUserDialog, so a dialog opened before the palette arrives still gets white.
     */
    private int backgroundColor = Color.WHITE;

    /**
     * The blur gets the bitmap and the palette gets the original bitmap. If blurHelper returns
     * null, neither the images nor the colors change.
     */
    private void setBackgroundImage(Bitmap bitmap) {
        Bitmap blurred = BlurHelper.blurBitmap(this, bitmap);
        if (blurred != null) {
            // set background
            thumbnail.setImageBitmap(blurred);
            imageBackground.setImageBitmap(blurred);
            // Palette generation runs asynchronously, so applyPalette may run some time after the
            // blurred images appear.
            android.support.v7.graphics.Palette.from(bitmap).generate(palette -> applyPalette(palette));
        }
    }

    private void applyPalette(android.support.v7.graphics.Palette p) {
        // getDominantColor returns the white fallback when the palette found no dominant swatch,
        // which keeps the color the field starts with.
        backgroundColor = p.getDominantColor(ContextCompat.getColor(init.context, android.R.color.white));
        tabLayout.setBackgroundColor(backgroundColor);
        addUserFab.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));

        // setStatusBarColor and setNavigationBarColor exist only from API 21, so older devices
        // keep their default bar colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(backgroundColor);
            getWindow().setNavigationBarColor(backgroundColor);
        }
    }

    /**
     * The return value of showInterstitial is ignored here, so the channel opens whether or not an
     * ad is shown.
     */
    private void onYoutubeClicked(View view) {
        adController.showInterstitial();
        AppUtils.openYoutubeChannel(init.context, targetUser.youtubeChannelId);
    }

    /**
     * The existence check comes first, so a duplicate gets its own toast and is never passed to
     * add. The button is hidden only when add reports success; a failed add leaves it visible for
     * another try.
     */
    private void onSaveUserClicked(UserData userData, View view) {
        if (userLoader.exists(userData.uid)) {
            // saved exists
            AppUtils.showToast(init.context, init.resources.getString(R.string.save_user_exists));
            return;
        }

        if (userLoader.add(userData)) {
            // save user success
            AppUtils.showToast(init.context, init.resources.getString(R.string.save_user_success));
            addUserFab.setVisibility(View.GONE);
            return;
        }

        AppUtils.showToast(init.context, init.resources.getString(R.string.save_user_failed));
    }

    private void loadUser(String id) {
        // Shown before the request and hidden in both callbacks, so the spinner never outlives the
        // request.
        spinnerHelper.show();
        // The id is appended to the query as given, and retry_type=no_retry is sent with it.
        String url = Endpoints.buildUrl(device, "/aweme/v1/user/?user_id=" + id + "&retry_type=no_retry");
        com.androidnetworking.AndroidNetworking.get(url)
                .setUserAgent(device.ua)
                .addHeaders("Cookie", device.cookies)
                .doNotCacheResponse()
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        spinnerHelper.hide();
                        // Any exception while parsing or binding closes the screen, as does each
                        // null or empty case below.
                        try {
                            if (response == null || response.isEmpty()) {
                                finish();
                                return;
                            }

                            UserInfo userInfo = gson.fromJson(response, UserInfo.class);
                            if (userInfo == null) {
                                finish();
                                return;
                            }

                            if (userInfo.user == null) {
                                finish();
                                return;
                            }

                            // Must be set before bindUser, which reads it throughout and attaches
                            // handlers that read it later.
                            targetUser = userInfo.user;
                            bindUser();
                        } catch (Exception e) {
                            finish();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        spinnerHelper.hide();
                        finish();
                    }
                });
    }

    private void onInstagramClicked(View view) {
        adController.showInterstitial();
        AppUtils.openInstagramProfile(init.context, targetUser.insId);
    }

    /**
     * Only the user agent is sent here, without cookies. A failed download leaves the header
     * images as the layout had them and skips the palette.
     */
    private void loadAvatar(String avatarUrl) {
        com.androidnetworking.AndroidNetworking.get(avatarUrl)
                .setUserAgent(device.ua)
                .build()
                .getAsBitmap(new com.androidnetworking.interfaces.BitmapRequestListener() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        if (bitmap != null) setBackgroundImage(bitmap);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // nothing
                    }
                });
    }

    /**
     * The index comes from ShareUserDialog's onSelected: 0 WhatsApp, 1 Facebook, 2 generic text
     * share, 3 clipboard, 4 profile link by uid. Any other index does nothing.
     */
    private void onShareOptionSelected(int option) {
        switch (option) {
            case 0:
                shareHelper.shareTextToApp(targetUser.shareInfo.shareUrl, "com.whatsapp", "com.whatsapp.ContactPicker", "Whastapp");
                break;
            case 1:
                shareHelper.shareTextToApp(targetUser.shareInfo.shareUrl, "com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias", "Facebook");
                break;
            case 2:
                shareHelper.shareText(targetUser.shareInfo.shareUrl);
                break;
            case 3:
                AppUtils.copyToClipboard(init.context, init.resources, targetUser.shareInfo.shareUrl);
                break;
            case 4:
                // Unlike the other options, this one passes the uid in a path rather than
                // shareInfo.shareUrl.
                shareHelper.openTikTokVideo("://user/profile/" + targetUser.uid);
                break;
        }
    }

    private void onShareClicked(View view) {
        adController.showInterstitial();
        // The dialog takes the current backgroundColor, so its look depends on whether the palette
        // has been applied yet.
        new ShareUserDialog(init.context, adController, backgroundColor, new ShareUserDialog.ShareUserListener() {
            @Override
            public void onSelected(int which) {
                onShareOptionSelected(which);
            }
        }).show();
    }

    /**
     * Runs once per successful loadUser response. Apart from the header fields set
     * unconditionally, each optional view is made visible only when its field has content.
     * Otherwise the view keeps the visibility the layout gave it.
     */
    private void bindUser() {
        // When init.config.isFeaturesEnabled() is false the promote web view is filled by PromoteLoader, whose
        // callback does nothing; otherwise the view is removed from the layout.
        if (!init.config.isFeaturesEnabled()) {
            // setup web view
            new com.renrifen.repostforinstagram.musicallyvideodownload.utility.PromoteLoader(this, webView, new com.renrifen.repostforinstagram.musicallyvideodownload.utility.PromoteLoader.Callback() {
                @Override
                public void call() {
                    doNothing();
                }
            });
        } else {
            webView.setVisibility(View.GONE);
        }

        // user added to list ?
        if (!userLoader.exists(targetUser.uid)) {
            addUserFab.setVisibility(View.VISIBLE);
        }

        // save user later
        UserData userData = new UserData();
        userData.uid = targetUser.uid;

        // name
        String displayTitle = VideoUtils.getUserDisplayName(targetUser);
        titleView.setText(displayTitle);
        userData.title = displayTitle;

        // user avatar & background blur
        String userAvatarUrl = VideoUtils.getUserAvatarUrl(targetUser);
        // Tapping the avatar opens the share dialog, not a larger image.
        userThumbnail.setImageURI(userAvatarUrl);
        userThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareClicked(view);
            }
        });
        userData.avatar = userAvatarUrl;
        // A second download of the same URL supplies the Bitmap that the blur and palette need;
        // the drawee only displays it.
        loadAvatar(userAvatarUrl);

        // short id
        String shortId = "";
        if (targetUser.uniqueId != null && !targetUser.uniqueId.isEmpty()) {
            shortIdView.setText(targetUser.uniqueId);
            shortId = targetUser.uniqueId;
        } else if (targetUser.shortId != null && !targetUser.shortId.isEmpty()) {
            shortIdView.setText(targetUser.shortId);
            shortId = targetUser.shortId;
        } else {
            shortIdView.setVisibility(View.GONE);
        }
        userData.short_id = shortId;

        // birthday
        if (targetUser.birthday != null && !targetUser.birthday.isEmpty()) {
            birthdayView.setVisibility(View.VISIBLE);
            birthdayView.setText(targetUser.birthday);
        }

        // location
        String locationTitle = "";
        // Parts are joined with ", " in this order. For example, location "A", city "B" and
        // country "C" give "A, B, C", and without the country "A, B". region is used only when
        // all four are empty.
        if (targetUser.location != null && !targetUser.location.isEmpty()) locationTitle += targetUser.location + ", ";
        if (targetUser.city != null && !targetUser.city.isEmpty()) locationTitle += targetUser.city + ", ";
        if (targetUser.province != null && !targetUser.province.isEmpty()) locationTitle += targetUser.province + ", ";
        if (targetUser.country != null && !targetUser.country.isEmpty()) locationTitle += targetUser.country;
        // A trailing ", " appears only when the country is missing, and the last two characters
        // are then cut off.
        if (locationTitle.endsWith(", ")) locationTitle = locationTitle.substring(0, locationTitle.length() - 2);
        if (!locationTitle.isEmpty()) {
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(locationTitle);
            userData.location = locationTitle;
        } else {
            if (targetUser.region != null && !targetUser.region.isEmpty()) {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(targetUser.region);
                locationTitle = targetUser.region;
                userData.location = locationTitle;
            }
        }

        // description
        if (targetUser.signature != null && !targetUser.signature.isEmpty()) {
            // The text is trimmed and its line breaks become spaces, so " hi\nthere " shows as "hi
            // there" on one line.
            String descTitle = targetUser.signature.trim().replace("\n", " ");
            descView.setVisibility(View.VISIBLE);
            descView.setText(descTitle);
        }

        // gender
        if (targetUser.gender > 0) {
            switch (targetUser.gender) {
                case 1:
                    // male
                    genderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.male_icon, 0, 0, 0);
                    genderView.setText(init.resources.getString(R.string.male));
                    break;
                case 2:
                    // female
                    genderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.female_icon, 0, 0, 0);
                    genderView.setText(init.resources.getString(R.string.female));
                    break;
            }

            genderView.setVisibility(View.VISIBLE);
        }

        // instagram
        if (targetUser.insId != null && !targetUser.insId.isEmpty()) {
            instagramView.setText(targetUser.insId);
            instagramView.setVisibility(View.VISIBLE);
            instagramView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInstagramClicked(view);
                }
            });
        }

        // youtube
        if (targetUser.youtubeChannelTitle != null && !targetUser.youtubeChannelTitle.isEmpty()) {
            youtubeView.setText(targetUser.youtubeChannelTitle);
            youtubeView.setVisibility(View.VISIBLE);

            // A channel title with no channel id is shown but not clickable, so onYoutubeClicked
            // never gets an empty id from here.
            if (targetUser.youtubeChannelId != null && !targetUser.youtubeChannelId.isEmpty()) {
                youtubeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onYoutubeClicked(v);
                    }
                });
            }
        }

        // stats
        heartsView.setText(init.resources.getString(R.string.hearts, AppUtils.formatCount(targetUser.totalFavorited)));
        followingView.setText(init.resources.getString(R.string.following, AppUtils.formatCount(targetUser.followingCount)));
        followersView.setText(init.resources.getString(R.string.followers, AppUtils.formatCount(targetUser.followerCount)));

        // Tabs are added, never cleared, so a second bindUser call on the same screen would
        // duplicate them.
        setupTabs();

        // save user
        addUserFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveUserClicked(userData, view);
            }
        });

        // rate me dialog
        new RateMeDialog(this);
    }

    /**
     * One page per entry in R.array.user_tab. Index 0 gets type 7, index 1 type 8, and any further
     * index type 0. Every page receives the same uid under "id".
     */
    private void setupTabs() {
        // generate fragments
        ArrayList<Fragment> fragments = new ArrayList<>();
        TypedArray tabIcons = init.resources.obtainTypedArray(R.array.user_tab);
        for (int i = 0; i < tabIcons.length(); i++) {
            // generate bundle
            Bundle bundle = new Bundle();
            int type = 0;
            switch (i) {
                case 0:
                    type = 7;
                    break;
                case 1:
                    type = 8;
                    break;
            }
            bundle.putInt("type", type);
            bundle.putString("id", targetUser.uid);

            // generate fragment
            VideoListFragment fragment = new VideoListFragment();
            fragment.setArguments(bundle);
            fragments.add(fragment);

            // generate tab
            tabLayout.addTab(tabLayout.newTab().setIcon(tabIcons.getResourceId(i, -1)));
        }

        // The TypedArray must be recycled after its last read; all icons have been read by now.
        tabIcons.recycle();

        FragmentListPagerAdapter fragmentListPagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentListPagerAdapter);
        // The two listeners keep the pager and the tabs in step both ways: a swipe selects the
        // tab, and a tab tap moves the pager.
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
        // The screen finishes, with its exit animation, only when adController.showInterstitial() returns false;
        // otherwise the back press does nothing more here.
        boolean adShowing = adController.showInterstitial();
        if (!adShowing) {
            finish();

            // animation
            AppUtils.applyExitAnimation(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_user);

        // The helpers must exist before loadUser, since its response path reads gson, userLoader
        // and init.
        init = new Init(this);
        gson = new Gson();
        userLoader = new UserLoader(this);
        shareHelper = new ShareHelper(this);
        // Must be set before loadUser builds its URL and headers.
        device = init.config.getSavedDevice();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        AppBarLayout appBarLayout = findViewById(R.id.appbarLayout);
        // Expands the app bar at once with no animation, so the header starts fully open.
        appBarLayout.setExpanded(true, false);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsingToolbarLayout);
        collapsingToolbarLayout.setTitleEnabled(true);
        collapsingToolbarLayout.setTitle(" ");

        LinearLayout adBanner = findViewById(R.id.adView);

        ImageView loadingView = findViewById(R.id.loading);
        spinnerHelper = new SpinnerHelper(loadingView);

        thumbnail = findViewById(R.id.thumbnail);
        imageBackground = findViewById(R.id.imageBackground);
        userThumbnail = findViewById(R.id.thumbnailUser);
        titleView = findViewById(R.id.title);
        descView = findViewById(R.id.desc);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        shortIdView = findViewById(R.id.shortId);
        heartsView = findViewById(R.id.hearts);
        followersView = findViewById(R.id.followers);
        followingView = findViewById(R.id.following);
        birthdayView = findViewById(R.id.bday);
        locationView = findViewById(R.id.location);
        genderView = findViewById(R.id.gender);
        instagramView = findViewById(R.id.instagram);
        youtubeView = findViewById(R.id.youtube);
        webView = findViewById(R.id.promote);
        addUserFab = findViewById(R.id.fabAddUser);

        // When this check fails the app restarts, and no ads are loaded and no user is requested.
        if (!Core.app(this)) {
            AppUtils.restartApp(this);
        } else {
            // banner ad
            adController.addAdaptiveBanner(adBanner);

            adController.loadInterstitial();

            // processing ...
            Intent callerIntent = getIntent();
            // A missing intent or a missing or empty "uid" closes the screen before any request is
            // made.
            if (callerIntent == null) {
                finish();
                return;
            }

            // validate
            String userId = callerIntent.getStringExtra("uid");
            if (userId == null || userId.isEmpty()) {
                finish();
                return;
            }

            // submit
            loadUser(userId);
        }
    }

    /**
     * Used as the body of the PromoteLoader callback in bindUser, so that callback has no effect.
     */
    private static void doNothing() {
        // do nothing
    }
}
