/*
 * End-to-end tests of the link-entry screen and the screens it opens, each starting from
 * Harness.launchToMain and a fresh AddUrl whose text field is kept in a field. submit clicks the
 * button and returns the intent AddUrl started, and video decodes the video from that intent's
 * JSON extra. The tests check started intents' extras, toasts, dialog text, the clipboard and
 * RecyclerView rows. laidOut sizes lists by hand so their children exist. Favourites and history
 * saved in one screen are read back in another within the same test.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.AddUrl;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.Favorite;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.History;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.MusicHashTag;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.ViewUser;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.ViewVideo;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.AwemeList;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    private AddUrl addUrl;
    private EditText field;

    @Before
    public void setUp() {
        Harness.launchToMain();
        // AddUrl is built directly from an empty intent instead of being opened from MainPage.
        addUrl = Harness.start(AddUrl.class, new Intent());
        field = addUrl.findViewById(R.id.editText);
    }

    @Test
    public void linksOpenTheirScreens() {
        // Pasting text whose link host is not recognised leaves the field empty. The next paste, a
        // recognised video link, fills it verbatim.
        clipboard().setPrimaryClip(ClipData.newPlainText("", "see you at https://example.com/video/7016"));
        addUrl.findViewById(R.id.paste).performClick();
        assertEquals("", field.getText().toString());
        clipboard().setPrimaryClip(ClipData.newPlainText("", "https://www.tiktok.com/@x/video/7016"));
        addUrl.findViewById(R.id.paste).performClick();
        assertEquals("https://www.tiktok.com/@x/video/7016", field.getText().toString());
        // The 7016 in the link's path comes back as the started ViewVideo's awemeId.
        assertEquals("7016", video(submit()).awemeId);

        // A link wrapped in other words and a trailing "!" is still found. The GO key submits like
        // the button, and the path's 1001 becomes the uid extra.
        field.setText("look: https://www.tiktok.com/user/1001 !");
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        Intent user = Harness.nextStarted(addUrl);
        assertEquals(ViewUser.class.getName(), user.getComponent().getClassName());
        assertEquals("1001", user.getStringExtra("uid"));

        // A short link aimed at the local server's port. The test expects video 7001, which is not
        // in the path, so the id comes from the server's answer. Calling server() here also resets
        // its settings.
        field.setText("http://vm.tiktok.com:" + Harness.server().port() + "/s/ZSv7001");
        assertEquals("7001", video(submit()).awemeId);

        // Three failure paths: an empty field and plain words both toast add_url_invalid, while a
        // well-formed link to 9999 is expected to toast video_removed.
        addUrl.findViewById(R.id.clear).performClick();
        assertEquals("", field.getText().toString());
        assertToastAfterSubmit(R.string.add_url_invalid);
        field.setText("just some words");
        assertToastAfterSubmit(R.string.add_url_invalid);
        field.setText("https://www.tiktok.com/@x/video/9999");
        assertToastAfterSubmit(R.string.video_removed);
    }

    @Test
    public void videoShowsPlaysLinksAndFavourites() {
        field.setText("https://www.tiktok.com/@x/video/7016");
        // Kept as a controller rather than started through Harness.start, so the screen can be
        // driven through pause, stop and destroy at the end.
        ActivityController<ViewVideo> viewing = Robolectric.buildActivity(ViewVideo.class, submit()).setup();
        ViewVideo view = viewing.get();
        TextView title = view.findViewById(R.id.title);
        assertEquals("Cooking and dancing with @chef.marco #dance #foodie", title.getText().toString());
        // Spans are in text order. The first is the @mention, which opens ViewUser with uid 1002.
        // The second is #dance, which opens MusicHashTag with id 4001, title "dance" and viewType
        // 1.
        ClickableSpan[] spans = ((Spanned) title.getText()).getSpans(0, title.length(), ClickableSpan.class);
        spans[0].onClick(title);
        Intent user = Harness.nextStarted(view);
        assertEquals(ViewUser.class.getName(), user.getComponent().getClassName());
        assertEquals("1002", user.getStringExtra("uid"));
        spans[1].onClick(title);
        Intent tag = Harness.nextStarted(view);
        assertEquals(MusicHashTag.class.getName(), tag.getComponent().getClassName());
        assertEquals("4001", tag.getStringExtra("id"));
        assertEquals("dance", tag.getStringExtra("title"));
        assertEquals(1, tag.getIntExtra("viewType", -1));
        // The author avatar opens uid 1001. The music thumbnail opens id 3003 with viewType 0, the
        // value used for music, while hashtags use 1.
        view.findViewById(R.id.thumbnailUser).performClick();
        assertEquals("1001", Harness.nextStarted(view).getStringExtra("uid"));
        view.findViewById(R.id.thumbnailMusic).performClick();
        Intent music = Harness.nextStarted(view);
        assertEquals(MusicHashTag.class.getName(), music.getComponent().getClassName());
        assertEquals("3003", music.getStringExtra("id"));
        assertEquals(0, music.getIntExtra("viewType", -1));

        // The player's source URI must be built from the server's base address plus
        // /media/video/7016.mp4.
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) view.findViewById(R.id.playerView)).getPlayer();
        assertEquals(Harness.server().base() + "/media/video/7016.mp4",
                ((ExtractorMediaSource) player.getMediaSource()).getUri().toString());

        view.findViewById(R.id.infoButton).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // The info dialog shows the id. Its copy button puts the video's canonical link, with the
        // author's handle, on the clipboard.
        assertTrue(((TextView) info.findViewById(R.id.info)).getText().toString().contains("Aweme ID : 7016"));
        info.findViewById(R.id.copyVideoUrl).performClick();
        assertEquals("https://www.tiktok.com/@lena.moves/video/7016", clipboard().getPrimaryClip().getItemAt(0).getText().toString());

        // A second tap on the same video toasts favorite_exists, so a video is stored only once.
        view.findViewById(R.id.favoriteButton).performClick();
        assertEquals(view.getString(R.string.favorite_success), ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.favoriteButton).performClick();
        assertEquals(view.getString(R.string.favorite_exists), ShadowToast.getTextOfLatestToast());

        // The favourite saved above is listed. Tapping its root reopens video 7016, and its delete
        // button empties the adapter.
        Favorite favorite = Harness.start(Favorite.class, new Intent());
        RecyclerView grid = laidOut(favorite);
        assertTrue(Harness.texts(grid).contains("Cooking and dancing with @chef.marco #dance #foodie"));
        grid.getChildAt(0).findViewById(R.id.root).performClick();
        assertEquals("7016", video(Harness.nextStarted(favorite)).awemeId);
        grid.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(0, grid.getAdapter().getItemCount());

        // the system ends the video screen, no Back pressed: its player is released all the same
        viewing.pause().stop().destroy();
        // The player was taken before destroy, so its state can still be read afterwards;
        // STATE_IDLE is expected.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void historyListsOpensAndClears() {
        // Two videos are opened in order, 7016 then 7001, and each opening adds to history.
        field.setText("https://www.tiktok.com/@x/video/7016");
        Harness.start(ViewVideo.class, submit());
        field.setText("https://www.tiktok.com/@x/video/7001");
        Harness.start(ViewVideo.class, submit());

        History history = Harness.start(History.class, new Intent());
        RecyclerView grid = laidOut(history);
        List<String> titles = Harness.texts(grid);
        // Newest first: 7001's title is row 0 and 7016's is row 1, so clicking row 1 reopens 7016.
        // fab_clear then empties the adapter.
        assertEquals("First try at the new routine #dance with @dj.ayo beats", titles.get(0));
        assertEquals("Cooking and dancing with @chef.marco #dance #foodie", titles.get(1));
        grid.getChildAt(1).findViewById(R.id.root).performClick();
        assertEquals("7016", video(Harness.nextStarted(history)).awemeId);
        history.findViewById(R.id.fab_clear).performClick();
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    private Intent submit() {
        // Waits for the started intent, so a submit that only toasts ends in the "timed out"
        // error.
        addUrl.findViewById(R.id.submit).performClick();
        return Harness.nextStarted(addUrl);
    }

    private void assertToastAfterSubmit(int message) {
        // Reset first, so a toast left by an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        addUrl.findViewById(R.id.submit).performClick();
        Harness.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(addUrl.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static AwemeList video(Intent intent) {
        // Also asserts that the target is ViewVideo. The video is parsed with Gson from the
        // "AwemeList" extra.
        assertEquals(ViewVideo.class.getName(), intent.getComponent().getClassName());
        return new Gson().fromJson(intent.getStringExtra("AwemeList"), AwemeList.class);
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) Harness.app().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static RecyclerView laidOut(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Exact 1080x1920 measure followed by layout makes the list bind child views, so
        // getChildAt and texts have rows to read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }
}
