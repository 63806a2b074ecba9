/*
 * Tests of the Search screen opened from MainPage's menu: its suggestion drop-down, the three
 * result tabs, paging and what a result opens. Tab 0 holds users, tab 1 music and tab 2 hashtags.
 * openSearch keeps the screen, its SearchView and the inner text box in fields, and submit types a
 * keyword and presses the search key. waitForResults idles until no tab's loading view is visible.
 * titles binds each adapter position into a fresh holder to read its title, and suggestions and
 * icon read the SearchView's cursor adapter.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.renrifen.repostforinstagram.musicallyvideodownload.activity.MainPage;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.MusicHashTag;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.Search;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.ViewUser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private Search search;
    private SearchView searchView;
    private SearchView.SearchAutoComplete box;

    /** From MainPage's search icon to the Search screen, its menu built. */
    @Before
    public void openSearch() {
        MainPage main = Harness.launchToMain();
        // clickMenuItem returns whether the item was handled. The intent it started is then opened
        // directly as Search.
        assertTrue(shadowOf(main).clickMenuItem(R.id.search_icon));
        search = Harness.start(Search.class, Harness.nextStarted(main));
        // Idling lets the toolbar menu and its action view be built before the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        searchView = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // search_src_text is the SearchView's own text field. Text set on it drives both the query
        // and the suggestions.
        box = searchView.findViewById(R.id.search_src_text);
    }

    @Test
    public void suggestionsAreHistoryThenServerUsersAndAPickIsStoredAndSearched() {
        // On opening, the field is shown expanded but without focus.
        assertTrue(searchView.isShown());
        assertFalse(searchView.isIconified());
        assertFalse(box.hasFocus());

        // The submitted keyword goes into search history, so the prefix "sk" offers it at once,
        // with no wait and an empty icon.
        submit("skate");
        box.setText("sk");
        assertEquals(Collections.singletonList("skate"), suggestions());
        assertEquals("", icon(0));

        // Server users arrive asynchronously, hence the wait. A user suggestion reads "nickname
        // @uniqueId", and its icon ends with the avatar path for uid 1003.
        box.setText("Kai");
        Harness.waitUntil(() -> suggestions().equals(Collections.singletonList("Kai Tanaka @skate.kai")));
        String avatar = icon(0);
        assertTrue(avatar, avatar.endsWith("/media/avatar/1003.png"));

        // Simulates picking row 0, with null views. The pick stores the user and runs a search for
        // it.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // the drop-down's cursor stays open after the pick
        assertEquals(Collections.singletonList("Kai Tanaka @skate.kai"), suggestions());
        waitForResults();
        assertEquals(Collections.singletonList("Kai Tanaka"), titles(0));
        // "Ka" now matches both history rows, the picked user first. That row keeps the avatar
        // stored when it was picked.
        box.setText("Ka");
        assertEquals(Arrays.asList("Kai Tanaka @skate.kai", "skate"), suggestions());
        assertEquals(avatar, icon(0));
    }

    @Test
    public void submittedKeywordFillsTheThreeTabsWithPaging() {
        // One submit fills all three tabs.
        submit("skate");
        waitForResults();
        assertEquals(Collections.singletonList("Kai Tanaka"), titles(0));
        assertEquals(Collections.singletonList("Midnight Skate"), titles(1));
        assertEquals(Collections.singletonList("skate"), titles(2));

        // two characters once spaces are dropped: the tabs are not reloaded (that would empty them first)
        submit("s k");
        // Checked with no wait: the tabs still hold the "skate" results.
        assertEquals(Collections.singletonList("Kai Tanaka"), titles(0));
        assertEquals(Collections.singletonList("Midnight Skate"), titles(1));
        assertEquals(Collections.singletonList("skate"), titles(2));

        // '#', '&' and spaces are sent encoded: a hashtag finds itself and only the matches
        submit("#skate");
        waitForResults();
        assertEquals(Collections.singletonList("Kai Tanaka"), titles(0));
        assertEquals(Collections.singletonList("Midnight Skate"), titles(1));
        assertEquals(Collections.singletonList("skate"), titles(2));
        submit("Nora & Biscuit");
        waitForResults();
        assertEquals(Collections.singletonList("Nora & Biscuit"), titles(0));
        // a keyword submitted while the previous one's pages are pending: only its results show
        submit("skate");
        submit("Nora & Biscuit");
        waitForResults();
        assertEquals(Collections.singletonList("Nora & Biscuit"), titles(0));
        // Only the second keyword's results remain; the music tab is empty for it.
        assertEquals(Collections.emptyList(), titles(1));

        // a picked "nickname @uniqueId" searches the id alone
        submit("Kai Tanaka @skate.kai");
        waitForResults();
        // Only the user tab has a result, since only the id is searched.
        assertEquals(Collections.singletonList("Kai Tanaka"), titles(0));
        assertEquals(Collections.emptyList(), titles(1));
        assertEquals(Collections.emptyList(), titles(2));

        submit("fan");
        waitForResults();
        // The first page holds 20 users. After the fling, a further page brings the total to 24
        // distinct "(fan club)" titles, so pages are appended without repeats.
        assertEquals(20, titles(0).size());
        RecyclerView users = list(0);
        users.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        users.layout(0, 0, 1080, 1920);
        users.fling(0, 20000); // the user flings the list to its end
        // Three seconds of looper time let the fling's scrolling run, so the list reaches its end
        // and the next page is requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForResults();
        List<String> all = titles(0);
        assertEquals(24, all.size());
        assertEquals(24, all.stream().filter(t -> t.endsWith("(fan club)")).distinct().count());
        assertEquals(Collections.emptyList(), titles(1));
    }

    @Test
    public void resultsOpenUserMusicAndHashtagScreens() {
        submit("skate");
        waitForResults();

        Intent user = click(0);
        assertEquals(ViewUser.class.getName(), user.getComponent().getClassName());
        assertEquals("1003", user.getStringExtra("uid"));

        Intent music = click(1);
        assertEquals(MusicHashTag.class.getName(), music.getComponent().getClassName());
        assertEquals("3002", music.getStringExtra("id"));
        assertEquals("Midnight Skate", music.getStringExtra("title"));
        // Music opens with viewType 0 and a hashtag with viewType 1, the same values the video
        // screen sends.
        assertEquals(0, music.getIntExtra("viewType", -1));

        Intent tag = click(2);
        assertEquals(MusicHashTag.class.getName(), tag.getComponent().getClassName());
        assertEquals("4003", tag.getStringExtra("id"));
        assertEquals("skate", tag.getStringExtra("title"));
        assertEquals(1, tag.getIntExtra("viewType", -1));
    }

    /** Types the text and presses the keyboard's search key. */
    private void submit(String text) {
        box.setText(text);
        // IME_ACTION_SEARCH takes the same path as the keyboard's search key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private List<String> suggestions() {
        List<String> out = new ArrayList<>();
        CursorAdapter adapter = searchView.getSuggestionsAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A row view is built for each cursor position, and its title view holds the shown
            // text.
            out.add(((TextView) adapter.getView(i, null, searchView).findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    /** The stored avatar of the suggestion row ("" shows the account icon). */
    private String icon(int row) {
        // The adapter's item is the cursor moved to that row.
        Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(row);
        return cursor.getString(cursor.getColumnIndexOrThrow("suggest_icon_1"));
    }

    private RecyclerView list(int tab) {
        ViewPager pager = search.findViewById(R.id.viewPager);
        // The tab's fragment view must already exist here, or getView() is null.
        return ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recyclerView);
    }

    /** Waits until each tab's loading spinner is gone. */
    private void waitForResults() {
        shadowOf(Looper.getMainLooper()).idle();
        Harness.waitUntil(() -> {
            for (int tab = 0; tab < 3; tab++) {
                // The loading view is looked up from the list's grandparent. Any tab with it
                // visible keeps the wait going.
                if (((View) list(tab).getParent().getParent()).findViewById(R.id.loading).getVisibility() == View.VISIBLE) {
                    return false;
                }
            }
            return true;
        });
    }

    private RecyclerView.ViewHolder row(int tab, int position) {
        RecyclerView list = list(tab);
        // A fresh holder of view type 0 is created and bound, independent of what the RecyclerView
        // has laid out, so every adapter item can be read.
        RecyclerView.ViewHolder holder = list.getAdapter().onCreateViewHolder(list, 0);
        list.getAdapter().onBindViewHolder(holder, position);
        return holder;
    }

    /** Every row title of the tab. */
    private List<String> titles(int tab) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list(tab).getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(tab, i).itemView.findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    /** Taps the tab's first result and returns the screen it opened. */
    private Intent click(int tab) {
        // Clicks the first row's cardView in a freshly bound holder, which fires the click
        // listener that binding set.
        row(tab, 0).itemView.findViewById(R.id.cardView).performClick();
        return Harness.nextStarted(search);
    }
}
