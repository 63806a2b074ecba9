/*
 * Robolectric tests of how the Setting screen shapes later work. The first test picks a save
 * folder through the document-tree picker, with TreeProvider serving a folder on disk, and ticks
 * the watermark box. It then downloads video 7021 and checks the request, the bytes written into
 * that folder, the stored size and the file URI handed to the player. Finally it reopens Setting,
 * sees the box still ticked and unticks it. The second test switches the app-type radio and checks
 * the saved device's host and params, and that a fresh Setting shows the choice.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrifen.repostforinstagram.musicallyvideodownload.activity.DownloadList;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.Setting;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.ViewVideo;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.DlData;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.SettingsStore;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.VideoUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloadSettingTest {
    @Test
    public void pickedTreeAndWatermarkBoxServeTheNextDownload() throws IOException {
        Setting setting = Harness.start(Setting.class, new Intent(Harness.launchToMain(), Setting.class));
        // Registers TreeProvider under its authority, so content URIs for the tree built below
        // resolve during this test.
        Robolectric.setupContentProvider(TreeProvider.class, TreeProvider.AUTHORITY);
        // The document id has the volume:path form that StorageHelper.toFileUri parses. That lets
        // the played URI checked later be compared with a file inside this folder.
        File folder = TreeProvider.file("primary:Movies/picked");
        folder.mkdirs();
        Uri tree = DocumentsContract.buildTreeDocumentUri(TreeProvider.AUTHORITY, "primary:Movies/picked");
        setting.findViewById(R.id.buttonChange).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // Hands the picked tree back as the picker's result, with read and write grants as the
        // system picker gives them.
        shadowOf(setting).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(tree.toString(), ((TextView) setting.findViewById(R.id.saveFolder)).getText().toString());
        SettingsStore store = new SettingsStore(setting);
        assertEquals(tree.toString(), store.getSaveFolder());
        assertTrue(store.isUseDocumentTree());
        // Ticks the watermark box. The next download's play request must then carry watermark=1,
        // which the asserts below check.
        setting.findViewById(R.id.checkboxWatermark).performClick();

        ViewVideo video = DownloadTest.openVideo(setting, "7021");
        List<String> requests = Harness.server().settings.requests;
        // null leaves the options dialog's watermark box as Setting left it, which is ticked.
        DownloadTest.choose(video, R.id.download, null);
        // The id ends in 1 here, while the unticked runs in DownloadTest end in 0. The download id
        // follows the watermark choice.
        DlData dl = DownloadTest.runService("7021_normal_720_0_1");
        assertTrue(requests.contains("/aweme/v1/play/?video_id=7021&ratio=720p&watermark=1"));
        File file = new File(folder, "7021_normal_720_0_1.mp4");
        assertArrayEquals(DownloadTest.served("/media/video/7021.mp4?watermark=1"), Files.readAllBytes(file.toPath()));
        assertEquals(file.length(), (long) dl.size);
        DownloadList list = Harness.start(DownloadList.class, new Intent(setting, DownloadList.class));
        // Play from the list gets a file URI into the picked folder, not the tree's content URI.
        assertEquals(Uri.fromFile(file), DownloadTest.prepared(DownloadTest.play(list)));

        Setting again = Harness.start(Setting.class, new Intent(setting, Setting.class));
        CheckBox watermark = again.findViewById(R.id.checkboxWatermark);
        assertTrue(watermark.isChecked());
        watermark.performClick();
        // Unticking in a fresh Setting writes through to the same store at once.
        assertFalse(store.isWatermark());
    }

    @Test
    public void appTypeRadioPicksTheDevice() {
        Setting setting = Harness.start(Setting.class, new Intent(Harness.launchToMain(), Setting.class));
        SettingsStore store = new SettingsStore(setting);
        assertTrue(((RadioButton) setting.findViewById(R.id.tiktokMusical)).isChecked());
        // This query suffix belongs to the default radio, tiktokMusical, which is checked above.
        assertEquals("&aid=1233&app_name=musical_ly&login=1", store.getSavedDevice().param);
        setting.findViewById(R.id.tiktokBytemod).performClick();
        assertEquals(VideoUtils.APP_TYPE_TIKTOK, store.getAppType());
        // After the switch, the saved device points at the test server with the other param
        // suffix.
        assertEquals(Harness.server().base(), store.getSavedDevice().host);
        assertEquals("&aid=1180&app_name=trill&login=1", store.getSavedDevice().param);
        Setting again = Harness.start(Setting.class, new Intent(setting, Setting.class));
        assertTrue(((RadioButton) again.findViewById(R.id.tiktokBytemod)).isChecked());
    }
}
