/*
 * Robolectric tests of MainPage. The first test covers the feed grid filled from the server's feed
 * endpoint, then opening a video, reloading and paging. The second covers the drawer and toolbar
 * routes to every screen. The third covers restricted mode, which shows a shorter menu and
 * requests no feed. serverVideos() reads the server's video list from data.json, so shown titles
 * can be checked against the order they are served in. idle() and drawFrames() advance the paused
 * main looper so that delayed work and the drawer slide finish.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.AddUrl;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.DownloadList;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.Favorite;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.History;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.MainPage;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.Search;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.Setting;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.Users;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.ViewVideo;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The home feed, its drawer and the shared toolbar. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private static List<String> feedRequests(StandInServer server) {
        // requests records every path the server received, in order. This filter keeps only the
        // feed calls.
        return server.settings.requests.stream().filter(r -> r.startsWith("/aweme/v1/feed/")).collect(Collectors.toList());
    }

    /** Ids and descriptions of the server's videos, in the order its endless feed serves them. */
    private static List<String[]> serverVideos() {
        List<String[]> out = new ArrayList<>();
        for (JsonElement v : new JsonParser().parse(new InputStreamReader(
                FeedTest.class.getResourceAsStream("/standin/data.json"), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("videos")) {
            out.add(new String[]{v.getAsJsonObject().get("id").getAsString(), v.getAsJsonObject().get("desc").getAsString()});
        }
        return out;
    }

    /** The title each video cell shows, in grid order (ad rows left out). */
    private static List<String> titles(RecyclerView grid) {
        RecyclerView.Adapter adapter = grid.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // View type 1 is a video cell. Type 0 is the ad row checked in the first test.
            if (adapter.getItemViewType(i) == 1) {
                // Each title is read from a freshly bound holder rather than from on-screen views,
                // so positions scrolled out of view are read too.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 1);
                adapter.bindViewHolder(holder, i);
                out.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
            }
        }
        return out;
    }

    /** The titles are consecutive server videos; returns the index of the first one. */
    private static int assertServed(List<String> titles, List<String[]> videos) {
        int start = 0;
        // The feed wraps around, so the first title may be any server video. Its index is found
        // before the rest are compared.
        while (!videos.get(start)[1].equals(titles.get(0))) {
            start++;
        }
        for (int i = 0; i < titles.size(); i++) {
            // The modulo wraps past the last video. For example, with 20 videos and start 15, the
            // sixth title must be video 0.
            assertEquals(videos.get((start + i) % videos.size())[1], titles.get(i));
        }
        return start;
    }

    private static void idle(int millis) {
        // Advances the main looper's clock by millis and runs everything due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The drawer slides as frames are drawn: a second of them. */
    private static void drawFrames(View view) {
        // Drawing into an offscreen bitmap makes the view tree run its per-frame work, which the
        // drawer's slide depends on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each make about one second.
        for (int i = 0; i < 60; i++) {
            idle(16);
            view.draw(canvas);
        }
    }

    private static List<String> menuTitles(Menu menu) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            out.add(menu.getItem(i).getTitle().toString());
        }
        return out;
    }

    private static void assertOpens(MainPage main, Class<?> screen) {
        assertEquals(screen.getName(), Harness.nextStarted(main).getComponent().getClassName());
    }

    /** Entry i opens screens[i]; the entry after them opens the store page. */
    private static void assertDrawerOpens(MainPage main, Menu menu, Class<?>... screens) {
        for (int i = 0; i < screens.length; i++) {
            // The drawer entries carry ids 0, 1, 2 and so on in menu order, so i is both the
            // position and the id.
            menu.performIdentifierAction(i, 0);
            assertOpens(main, screens[i]);
        }
        // The entry right after the screens opens the store details page for this package.
        menu.performIdentifierAction(screens.length, 0);
        Intent store = Harness.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }

    @Test
    public void feedFillsFromServerOpensVideoReloadsAndPages() {
        StandInServer server = Harness.server();
        MainPage main = Harness.launchToMain();
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        // Waits for the grid to fill. The asserts that follow expect 18 videos from three feed
        // requests.
        Harness.waitUntil(() -> grid.getAdapter().getItemCount() >= 13);
        List<String[]> videos = serverVideos();
        List<String> titles = titles(grid);
        assertEquals(18, titles.size());
        int start = assertServed(titles, videos);
        List<String> requests = feedRequests(server);
        assertEquals(3, requests.size());
        // The first request uses pull_type=0 and the third pull_type=2. The second one's value is
        // not checked.
        assertTrue(requests.get(0).contains("pull_type=0") && requests.get(2).contains("pull_type=2"));
        // An ad row spanning the three columns follows the 15th video.
        assertEquals(19, grid.getAdapter().getItemCount());
        assertEquals(0, grid.getAdapter().getItemViewType(15));
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup().getSpanSize(15));

        // Lets the grid settle so that position 0 has a view holder to click.
        idle(100);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = Harness.nextStarted(main);
        assertEquals(ViewVideo.class.getName(), open.getComponent().getClassName());
        // The extra carries the whole video as JSON. Its aweme_id must be the id of the first
        // video shown.
        assertEquals(videos.get(start)[0], new JsonParser().parse(open.getStringExtra("AwemeList"))
                .getAsJsonObject().get("aweme_id").getAsString());

        main.findViewById(R.id.fab_reload).performClick();
        // Reload clears the grid at once, before any new page arrives.
        assertEquals(0, grid.getAdapter().getItemCount());
        Harness.waitUntil(() -> grid.getAdapter().getItemCount() >= 13);
        requests = feedRequests(server);
        assertEquals(6, requests.size());
        // The reload's first request uses pull_type=1, unlike the 0 of the first load.
        assertTrue(requests.get(3).contains("pull_type=1"));
        // After reload, the feed carries on where the first load stopped: 18 videos on, wrapping
        // round the list.
        assertEquals((start + 18) % videos.size(), assertServed(titles(grid), videos));

        // Scrolling to the end of the grid loads the next page after the items already shown.
        grid.smoothScrollToPosition(18);
        // Three seconds of looper time let the smooth scroll finish and the end-of-list load
        // start.
        idle(3000);
        Harness.waitUntil(() -> grid.getAdapter().getItemCount() > 19);
        assertEquals(7, feedRequests(server).size());
        assertTrue(feedRequests(server).get(6).contains("pull_type=2"));
        // One more page of six videos: 18 + 6 = 24.
        assertEquals(24, titles(grid).size());
        assertServed(titles(grid), videos);
    }

    @Test
    public void drawerAndToolbarReachEveryScreen() {
        MainPage main = Harness.launchToMain();
        Menu menu = ((NavigationView) main.findViewById(R.id.navigationView)).getMenu();
        assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.menu_title_features)), menuTitles(menu));
        assertDrawerOpens(main, menu, DownloadList.class, AddUrl.class, Users.class, Favorite.class, History.class, Setting.class);

        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // The first Back opens the drawer instead of leaving. The second Back closes it, and the
        // activity still does not finish.
        main.onBackPressed();
        drawFrames(main.getWindow().getDecorView());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        drawFrames(main.getWindow().getDecorView());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        shadowOf(main).clickMenuItem(R.id.search_icon);
        assertOpens(main, Search.class);
        shadowOf(main).clickMenuItem(R.id.user_icon);
        assertOpens(main, Users.class);
        main.findViewById(R.id.fab_user).performClick();
        assertOpens(main, Users.class);

        Users users = Harness.start(Users.class, new Intent());
        // Home (up) in Users finishes that screen.
        shadowOf(users).clickMenuItem(android.R.id.home);
        assertTrue(users.isFinishing());
    }

    @Test
    public void restrictedModeListsFourEntriesAndLoadsNoFeed() throws InterruptedException {
        StandInServer server = Harness.server();
        // The true argument launches the restricted case this test checks.
        MainPage main = Harness.launchToMain(true);
        Menu menu = ((NavigationView) main.findViewById(R.id.navigationView)).getMenu();
        assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.menu_title)), menuTitles(menu));
        assertDrawerOpens(main, menu, Users.class, Favorite.class, History.class);
        // The layoutMenu block is hidden in this mode.
        assertEquals(View.GONE, main.findViewById(R.id.layoutMenu).getVisibility());
        // Waits real time as well as looper time, so a feed request started on another thread
        // would have been recorded before the count is checked.
        Thread.sleep(300);
        idle(100);
        assertEquals(0, feedRequests(server).size());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
