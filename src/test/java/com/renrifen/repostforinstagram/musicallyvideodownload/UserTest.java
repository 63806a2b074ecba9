/*
 * Exercises the profile screen ViewUser, the saved-users list Users, and the music and hashtag
 * lists of MusicHashTag against the server that Harness starts. Expected lists are computed from
 * /standin/data.json by served(), which filters and sorts the data. The assertions therefore
 * follow the data rather than fixed titles. assertListed opens one tab of a screen's ViewPager,
 * waits for its adapter to fill and binds each item by hand to read the titles. Each test first
 * runs Harness.launchToMain, which takes the app through its startup before the screen under test
 * opens.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.MusicHashTag;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.Users;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.ViewUser;
import com.renrifen.repostforinstagram.musicallyvideodownload.adapter.FragmentListPagerAdapter;
import com.renrifen.repostforinstagram.musicallyvideodownload.adapter.VideoViewHolder;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The user profile, saved users, and music and hashtag videos. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
    /**
     * Parsed once when the class loads. A missing resource makes getResourceAsStream return null,
     * and the reader then fails class initialization for every test here.
     */
    private static final JsonObject DATA = new JsonParser().parse(new InputStreamReader(
            UserTest.class.getResourceAsStream("/standin/data.json"), StandardCharsets.UTF_8)).getAsJsonObject();

    @Test
    public void profileShowsTheServedUserPagesItsListsSavesAndUsersListsIt() {
        Harness.launchToMain();
        StandInServer server = Harness.server();
        // With pageLimit 2 each list arrives two videos a page, so reaching the full list takes
        // the several cursor requests checked below.
        server.settings.pageLimit = 2;
        ViewUser user = open("1001");

        // The profile fields in display order. A hidden field is recorded as "(hidden)", so a
        // field the app wrongly hides is caught as well as a wrong text.
        int[] ids = {R.id.title, R.id.shortId, R.id.desc, R.id.bday, R.id.location, R.id.gender, R.id.instagram,
                R.id.youtube, R.id.hearts, R.id.followers, R.id.following};
        List<String> shown = new ArrayList<>();
        for (int id : ids) {
            TextView view = user.findViewById(id);
            shown.add(view.isShown() ? view.getText().toString() : "(hidden)");
        }
        assertEquals(Arrays.asList("Lena Park", "lena.moves", "Dancer from Seoul. New routine every Friday.", "1997-04-12",
                "Mapo-gu, Seoul, South Korea", "Female", "lena.moves", "Lena Moves", "106K hearts", "1.2 M followers",
                "182 following"), shown);
        // The promotion WebView loads the server's /promote page, with the package as client, on
        // the port the server reports; the restricted-mode test checks that nothing is loaded.
        assertEquals("http://127.0.0.1:" + server.port() + "/promote?client=" + user.getPackageName(),
                shadowOf((WebView) user.findViewById(R.id.promote)).getLastLoadedUrl());

        // posts newest first, likes in the order liked; two a page, the served cursor followed to the end
        assertListed(served(v -> v.get("author").getAsString().equals("1001"), "time"), user, 0);
        // Liked videos are expected in the order of the likes array for 1001. Each id matches one
        // video, so sorting by time only orders the matches for a single id.
        List<String> likes = new ArrayList<>();
        for (JsonElement id : DATA.getAsJsonObject("likes").getAsJsonArray("1001")) {
            likes.addAll(served(v -> v.get("id").equals(id), "time"));
        }
        assertListed(likes, user, 1);
        // The regex pulls max_cursor out of each post request for user 1001. With two a page, 0, 2
        // and 4 show three pages fetched, each from the cursor the previous answer returned.
        assertEquals(Arrays.asList("0", "2", "4"), server.settings.requests.stream()
                .filter(r -> r.startsWith("/aweme/v1/aweme/post/?") && r.contains("user_id=1001&count=21"))
                .map(r -> r.replaceAll(".*max_cursor=(\\d+).*", "$1")).collect(Collectors.toList()));

        // saved on the same profile opened again, then refused on the first one
        ViewUser again = open("1001");
        // Saving from the second ViewUser hides its button. The first one, opened before the save,
        // still shows its button, so clicking there meets the duplicate check.
        again.findViewById(R.id.fabAddUser).performClick();
        assertEquals(user.getString(R.string.save_user_success), ShadowToast.getTextOfLatestToast());
        assertFalse(again.findViewById(R.id.fabAddUser).isShown());
        user.findViewById(R.id.fabAddUser).performClick();
        assertEquals(user.getString(R.string.save_user_exists), ShadowToast.getTextOfLatestToast());

        Users users = Harness.start(Users.class, new Intent(Harness.app(), Users.class));
        RecyclerView grid = users.findViewById(R.id.recyclerView);
        // RecyclerView creates no child views until it is measured and laid out, so it gets a 1080
        // by 1920 pass before its children are counted.
        layout(grid);
        assertEquals(1, grid.getChildCount());
        assertEquals(Arrays.asList("Lena Park"), Harness.texts(grid.getChildAt(0)));
        // The click on the row's root must start ViewUser with the saved uid as its "uid" extra.
        grid.getChildAt(0).findViewById(R.id.root).performClick();
        Intent opened = Harness.nextStarted(users);
        assertEquals(ViewUser.class.getName(), opened.getComponent().getClassName());
        assertEquals("1001", opened.getStringExtra("uid"));
        // Deleting removes the saved user, and a second layout pass is needed before the child
        // count reflects the removal.
        grid.getChildAt(0).findViewById(R.id.delete).performClick();
        layout(grid);
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void shareDialogCopiesTheProfileLinkAndOffersToInstallWhatsApp() {
        Harness.launchToMain();
        ViewUser user = open("1001");
        // Tapping the avatar opens the share dialog. Each option gets a fresh dialog, because Copy
        // link dismisses the dialog.
        user.findViewById(R.id.thumbnailUser).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.copyLink).performClick();
        assertFalse(share.isShowing());
        ClipboardManager clipboard = user.getSystemService(ClipboardManager.class);
        assertEquals("https://www.tiktok.com/user/1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        user.findViewById(R.id.thumbnailUser).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareWa).performClick();
        // Sharing to WhatsApp ends in a dialog whose positive button starts the store page for
        // com.whatsapp.
        Harness.waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.whatsapp", Harness.nextStarted(user).getDataString());
    }

    @Test
    public void missingOrUnknownUserClosesTheProfileAndRestrictedModeHasNoPromotion() {
        Harness.launchToMain();
        // Without a uid extra ViewUser is finishing as soon as it starts, so this is checked at
        // once. An unknown uid finishes only after the server answers, so that case is waited for.
        assertTrue(Harness.start(ViewUser.class, new Intent(Harness.app(), ViewUser.class)).isFinishing());
        ViewUser unknown = Harness.start(ViewUser.class, new Intent(Harness.app(), ViewUser.class).putExtra("uid", "9999"));
        Harness.waitUntil(unknown::isFinishing);

        // relaunched after the server turned to restricted mode
        Harness.server().settings.isGhost = true;
        // The splash is relaunched so that the app fetches the changed server setting before the
        // profile opens; the started intent itself is not checked.
        Harness.nextStarted(Harness.launchSplash().get());
        WebView promote = open("1001").findViewById(R.id.promote);
        assertEquals(View.GONE, promote.getVisibility());
        // A null last URL shows that nothing was ever loaded, not merely hidden after loading.
        assertNull(shadowOf(promote).getLastLoadedUrl());
    }

    @Test
    public void hashtagAndMusicListPopularThenLatest() {
        Harness.launchToMain();
        // With pageLimit 4 the hashtag and music lists arrive four videos a page.
        Harness.server().settings.pageLimit = 4;
        // viewType 1 opens the hashtag list, titled with a "#" prefix, so "dance" shows as
        // "#dance". The music list is opened with 0 and keeps its title as given.
        MusicHashTag tag = openList("4001", "dance", 1);
        assertEquals("#dance", ((Toolbar) tag.findViewById(R.id.toolbar)).getTitle().toString());
        // The \b ends the tag at a word boundary: "#dancer" does not count as #dance, while
        // "#dance!" or "#dance-off" does.
        Predicate<JsonObject> dance = v -> v.get("desc").getAsString().matches(".*#dance\\b.*");
        // Tab 0 lists by digg count and tab 1 by time, both highest first.
        assertListed(served(dance, "digg"), tag, 0);
        assertListed(served(dance, "time"), tag, 1);

        MusicHashTag music = openList("3001", "Sunny Loop", 0);
        assertEquals("Sunny Loop", ((Toolbar) music.findViewById(R.id.toolbar)).getTitle().toString());
        Predicate<JsonObject> sunny = v -> v.get("music").getAsString().equals("3001");
        assertListed(served(sunny, "digg"), music, 0);
        assertListed(served(sunny, "time"), music, 1);
    }

    private static ViewUser open(String uid) {
        ViewUser user = Harness.start(ViewUser.class, new Intent(Harness.app(), ViewUser.class).putExtra("uid", uid));
        // open returns once the ViewPager has an adapter, which the tests take as the profile
        // having loaded.
        Harness.waitUntil(() -> ((ViewPager) user.findViewById(R.id.viewPager)).getAdapter() != null);
        return user;
    }

    private static MusicHashTag openList(String id, String title, int viewType) {
        return Harness.start(MusicHashTag.class, new Intent(Harness.app(), MusicHashTag.class)
                .putExtra("id", id).putExtra("title", title).putExtra("viewType", viewType));
    }

    /** The descriptions of the served videos that pass the filter, the highest value of key first. */
    private static List<String> served(Predicate<JsonObject> filter, String key) {
        List<JsonObject> videos = new ArrayList<>();
        for (JsonElement video : DATA.getAsJsonArray("videos")) {
            if (filter.test(video.getAsJsonObject())) {
                videos.add(video.getAsJsonObject());
            }
        }
        // Sorts descending by the key read as a long. Ties keep data.json order because List.sort
        // is stable, and a video missing the key throws NullPointerException.
        videos.sort(Comparator.comparingLong((JsonObject v) -> v.get(key).getAsLong()).reversed());
        return videos.stream().map(v -> v.get("desc").getAsString()).collect(Collectors.toList());
    }

    /** Waits for the tab's grid to hold as many videos as expected, then compares their titles. */
    private static void assertListed(List<String> expected, Activity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        Fragment page = ((FragmentListPagerAdapter) pager.getAdapter()).getItem(tab);
        // The fragment comes from the adapter and is waited on until it has a view holding the
        // tab's grid.
        Harness.waitUntil(() -> page.getView() != null);
        RecyclerView grid = page.getView().findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Waits only until the expected count is reached, then compares the whole list, so extra
        // items fail the equality instead of the wait.
        Harness.waitUntil(() -> adapter.getItemCount() >= expected.size());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creating and binding a holder for each position reads every title without scrolling
            // or laying out the grid, so items off screen are checked too.
            VideoViewHolder holder = (VideoViewHolder) adapter.onCreateViewHolder(grid, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            titles.add(holder.title.getText().toString());
        }
        assertEquals(expected, titles);
    }

    private static void layout(RecyclerView grid) {
        // EXACTLY specs fix the grid at 1080 by 1920 whatever its views ask for, so the layout
        // pass always has a size.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
    }
}
