/*
 * End-to-end Robolectric tests of downloading one served video. openVideo opens ViewVideo from
 * fetched details, and choose() drives the quality and option dialogs. runService() passes the
 * service start the app queued to a DownloadServices instance, then polls DownloadStore until the
 * state is finished or failed. The tests check the saved file against the served bytes, the
 * progress dialog and the notification, then the list, the local player and delete. They also
 * cover sharing to another package through FileProvider, copying the link, and an answer that is
 * not MP4. DownloadSettingTest reuses these static helpers.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.DownloadList;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.LocalPlayer;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.ViewVideo;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.DownloadStore;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.AwemeList;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.DlData;
import com.renrifen.repostforinstagram.musicallyvideodownload.services.DownloadServices;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.SettingsStore;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.VideoUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Play path for video 7021 at 720p. Callers append 0 or 1 for the watermark flag.
     */
    private static final String PLAY_7021 = "/aweme/v1/play/?video_id=7021&ratio=720p&watermark=";

    @Test
    public void downloadIsSavedListedPlayedAndDeleted() throws IOException {
        ViewVideo video = openVideo(Harness.launchToMain(), "7021");
        List<String> requests = Harness.server().settings.requests;
        // Three entries are offered for 7021, and choose() always takes the first.
        assertEquals(Arrays.asList("Normal 720 0", "Normal 540 0", "Download suffix logo addr"), choose(video, R.id.download, null));
        // The service is built here and not inside runService, so this same instance can take the
        // second start at the end of the test.
        ServiceController<DownloadServices> service = Robolectric.buildService(DownloadServices.class).create();
        DlData dl = runService(service, "7021_normal_720_0_0");
        assertTrue(requests.contains(PLAY_7021 + "0"));
        // The default save folder is a plain directory, so the saved file is read with
        // java.io.File.
        File file = new File(new SettingsStore(video).getSaveFolder(), "7021_normal_720_0_0.mp4");
        byte[] served = served("/media/video/7021.mp4?watermark=0");
        assertEquals(DownloadServices.ACTION_FINISH, dl.state);
        // The stored size must equal the number of bytes actually served.
        assertEquals(served.length, (long) dl.size);
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The service updates the dialog asynchronously, so the test waits for it to reach 100%
        // instead of reading it once.
        Harness.waitUntil(() -> "100%".equals(((TextView) progress.findViewById(R.id.textPercent)).getText().toString()));
        NotificationManager notifications = video.getSystemService(NotificationManager.class);
        Harness.waitUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(file.getName(), notification.extras.getString(Notification.EXTRA_TITLE));
        // A channel must exist for the notification's channel id, because the platform requires
        // one for notifications from API 26 on.
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));

        // Open in the progress dialog starts DownloadList. nextStarted takes that intent off the
        // activity.
        progress.findViewById(R.id.open).performClick();
        DownloadList list = Harness.start(DownloadList.class, Harness.nextStarted(video));
        assertEquals(Arrays.asList("Rainy day rehearsal #dance"), Harness.texts(list.findViewById(R.id.recyclerView)));
        menu(list, R.id.play);
        // Built with a controller rather than Harness.start, so the lifecycle can be driven step
        // by step below.
        ActivityController<LocalPlayer> playing = Robolectric.buildActivity(LocalPlayer.class, Harness.nextStarted(list)).setup();
        LocalPlayer player = playing.get();
        assertEquals(Uri.fromFile(file), prepared(player));
        assertEquals(Arrays.asList("Rainy day rehearsal #dance"), Harness.texts(player.findViewById(R.id.title)));
        // the system ends the screen, no Back pressed: its player is released all the same
        playing.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, ((PlayerView) player.findViewById(R.id.playerView)).getPlayer().getPlaybackState());
        // Delete must remove three things: the file, the database row and the list item. The three
        // asserts below check each one.
        menu(list, R.id.delete);
        assertFalse(file.exists());
        assertNull(new DownloadStore(list).getDownloadData(dl.dlid));
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // the same choice again, its start handed to the service that ran the first one
        choose(video, R.id.download, null);
        // Waiting on dl.dlid works because repeating the same choice yields the same id. The store
        // must hold the row again, even though delete removed it.
        assertEquals(DownloadServices.ACTION_FINISH, runService(service, dl.dlid).state);
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void finishedDownloadIsSharedToWhatsAppOrOffersItsInstallAndLinkIsCopied() throws IOException {
        ViewVideo video = openVideo(Harness.launchToMain(), "7021");
        // false unticks the watermark box, so the id ends in 0 as in the first test.
        choose(video, R.id.shareWa, false);
        runService("7021_normal_720_0_0");
        // Without the com.whatsapp package installed, the app shows an AlertDialog asking for the
        // install instead of sending.
        Harness.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog install = ShadowDialog.getLatestDialog();
        assertEquals(video.getString(R.string.need_install_app, "Whastapp"), ((TextView) install.findViewById(android.R.id.message)).getText().toString());

        // As on a device, the public folders lie in the external storage folder, which
        // FileProvider's external-path names.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toPath().getParent());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(video.getPackageManager()).installPackage(whatsApp);
        // No runService here. The file saved by the first attempt is shared directly, so the next
        // started activity is the send intent.
        choose(video, R.id.shareWa, false);
        Intent send = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getComponent().getPackageName());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a FileProvider content URI under the package's ".provider" authority, not
        // a file URI.
        assertEquals(video.getPackageName() + ".provider", stream.getAuthority());
        File file = new File(new SettingsStore(video).getSaveFolder(), "7021_normal_720_0_0.mp4");
        // Reading through the content resolver shows that the URI maps to the saved file.
        assertArrayEquals(Files.readAllBytes(file.toPath()), video.getContentResolver().openInputStream(stream).readAllBytes());

        choose(video, R.id.copyLink, false);
        ClipboardManager clipboard = video.getSystemService(ClipboardManager.class);
        // Copy link puts the full play URL with watermark=0 on the clipboard, matching the
        // unticked box.
        assertEquals(Harness.server().base() + PLAY_7021 + "0", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void answerThatIsNotMp4EndsFailed() {
        ViewVideo video = openVideo(Harness.launchToMain(), "7024");
        choose(video, R.id.download, false);
        DlData dl = runService("7024_normal_720_0_0");
        assertEquals(DownloadServices.ACTION_FAILED, dl.state);
        // This is the message the service stores when the server's answer is not MP4.
        assertEquals("invalid content Type", dl.msg);
        // A failed download leaves no file behind in its save path.
        assertFalse(new File(dl.savePath, dl.filename).exists());
        choose(video, R.id.download, false);
        // A second try at the same video after the failure ends in the generate_dl_failed toast.
        assertEquals(video.getString(R.string.generate_dl_failed), ShadowToast.getTextOfLatestToast());
    }

    /** ViewVideo for a served video, opened with its fetched details as the app opens it. */
    static ViewVideo openVideo(Activity from, String id) {
        // A one-element array lets the lambda store the result. The fetch calls back
        // asynchronously, so waitUntil polls for it.
        AwemeList[] found = new AwemeList[1];
        VideoUtils.fetchVideoDetail(new SettingsStore(from).getSavedDevice(), id, video -> found[0] = video);
        Harness.waitUntil(() -> found[0] != null);
        // ViewVideo reads the details as JSON from the "AwemeList" extra.
        return Harness.start(ViewVideo.class, new Intent(from, ViewVideo.class).putExtra("AwemeList", new Gson().toJson(found[0])));
    }

    /**
     * Download button, the first quality, then the option with the watermark box set (null: as it
     * starts). Returns the qualities offered.
     */
    static List<String> choose(ViewVideo video, int option, Boolean watermark) {
        video.findViewById(R.id.downloadButton).performClick();
        ListView qualities = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < qualities.getCount(); i++) {
            names.add((String) qualities.getItemAtPosition(i));
        }
        // Clicking position 0 opens the options dialog, which then becomes the latest dialog.
        qualities.performItemClick(null, 0, 0);
        Dialog options = ShadowDialog.getLatestDialog();
        if (watermark != null) {
            ((CheckBox) options.findViewById(R.id.checkboxWatermark)).setChecked(watermark);
        }
        options.findViewById(option).performClick();
        return names;
    }

    /** Runs the service the app started, as the system would, until the download ends. */
    static DlData runService(String dlid) {
        return runService(Robolectric.buildService(DownloadServices.class).create(), dlid);
    }

    /** Hands the app's next service start to the given service, as the system would, until the download ends. */
    static DlData runService(ServiceController<DownloadServices> service, String dlid) {
        // The intent is the one the app passed to startService, taken from the shadow application.
        // startCommand(0, 1) delivers it with flags 0 and start id 1.
        service.withIntent(shadowOf(Harness.app()).getNextStartedService()).startCommand(0, 1);
        DownloadStore store = new DownloadStore(Harness.app());
        // Either final state stops the wait, so a failure is returned to the caller rather than
        // left to time out.
        Harness.waitUntil(() -> Arrays.asList(DownloadServices.ACTION_FINISH, DownloadServices.ACTION_FAILED)
                .contains(store.getDownloadData(dlid).state));
        return store.getDownloadData(dlid);
    }

    /** Taps the first download in the list, then the menu row. */
    static void menu(DownloadList list, int row) {
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        // Robolectric does not lay views out by itself. Measuring and laying out at 1080x1920
        // creates child views, so getChildAt(0) exists.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).performClick();
        // The tap opens a dialog, and row is the id of one of its entries, such as R.id.play or
        // R.id.delete.
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
    }

    static LocalPlayer play(DownloadList list) {
        menu(list, R.id.play);
        return Harness.start(LocalPlayer.class, Harness.nextStarted(list));
    }

    /** The Uri the local player was prepared with. */
    static Uri prepared(LocalPlayer player) {
        SimpleExoPlayer exo = (SimpleExoPlayer) ((PlayerView) player.findViewById(R.id.playerView)).getPlayer();
        // Returns null when the player was never prepared. The cast assumes an
        // ExtractorMediaSource, which is what this app's player uses.
        return exo.getMediaSource() == null ? null : ((ExtractorMediaSource) exo.getMediaSource()).getUri();
    }

    static byte[] served(String path) throws IOException {
        // Fetches the bytes the server returns for path over a fresh client, so they can be
        // compared with what the app saved.
        return new OkHttpClient().newCall(new Request.Builder().url(Harness.server().base() + path).build()).execute().body().bytes();
    }
}
