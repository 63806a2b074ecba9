/*
 * Tests of rules that the screen tests do not reach: settings, local stores, the request signature
 * and the bit-rate sort. Each test builds its own store on the Robolectric application. postConfig
 * sends the app's body shape to the config address with OkHttp and returns the status and body.
 * The signature test compares status codes, while the saved-device test feeds the parsed body into
 * SettingsStore as a Configure. Tests that talk to the server call Harness.server() first so it is
 * listening.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.google.gson.Gson;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.DownloadStore;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.FavoriteStore;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.HistoryRepository;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.SearchHistory;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.UserLoader;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.BitRate;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Configure;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Cookies;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Device;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.DlData;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.DlProgress;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.SimpleVideoInfo;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.UserData;
import com.renrifen.repostforinstagram.musicallyvideodownload.services.DownloadServices;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Core;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Endpoints;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.SettingsStore;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.VideoUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the settings, the stores, the signature and the bit-rate order that the screen tests do not reach. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** POSTs the app's signed body to the config address; returns the status and the body. */
    private static String[] postConfig(String signature, String time) throws IOException {
        // Built by concatenation, so signature and time must not contain quotes. source and
        // client_version are fixed.
        String body = "{\"signature\":\"" + signature + "\",\"time\":\"" + time + "\",\"source\":\"android\",\"client_version\":20}";
        Request request = new Request.Builder()
                .url(Endpoints.getConfigUrl() + "?client=" + Harness.app().getPackageName() + "&source=android")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        // The response is closed by try-with-resources after its body is read. The status is
        // turned into a string so it compares with "200" and "403".
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new String[]{String.valueOf(response.code()), response.body().string()};
        }
    }

    @Test
    public void serverAcceptsTheSignatureOnlyUntampered() throws IOException {
        Harness.server();
        // Time in whole seconds, as text. The signature is computed from the app and this exact
        // string.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String signature = Core.signature(Harness.app(), time);
        assertEquals("200", postConfig(signature, time)[0]);
        // Only the first character changes: '0' becomes "1" and anything else becomes "0", so the
        // result always differs from the original in one place.
        String tampered = (signature.charAt(0) == '0' ? "1" : "0") + signature.substring(1);
        assertEquals("403", postConfig(tampered, time)[0]);
        // a valid signature of another time
        assertEquals("403", postConfig(signature, String.valueOf(Long.parseLong(time) - 1))[0]);
    }

    @Test
    public void savedDeviceFollowsAppTypeAndLogin() throws IOException {
        Harness.server();
        SettingsStore store = new SettingsStore(Harness.app());
        // Before any Configure is stored, the saved device has a null host.
        assertNull(store.getSavedDevice().host);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // The server's config reply is parsed and stored, so every expected device value below
        // comes from it.
        Configure config = new Gson().fromJson(postConfig(Core.signature(Harness.app(), time), time)[1], Configure.class);
        store.setConfigure(config);

        // not chosen yet counts as musically; no cookies saved -> the no-login values
        Device device = store.getSavedDevice();
        // Host, ua, param and cookies are compared as lists, so one assertion covers all four and
        // a mismatch shows them together.
        assertEquals(Arrays.asList(config.musicallyHost, config.musicallyUa, config.musicallyParamNoLogin, config.musicallyCookiesNoLogin),
                Arrays.asList(device.host, device.ua, device.param, device.cookies));
        // After setAppType(APP_TYPE_TIKTOK), ua, param and cookies switch to that type's no-login
        // values; host is not checked here.
        store.setAppType(VideoUtils.APP_TYPE_TIKTOK);
        device = store.getSavedDevice();
        assertEquals(Arrays.asList(config.tiktokUa, config.tiktokParamNoLogin, config.tiktokCookiesNoLogin),
                Arrays.asList(device.ua, device.param, device.cookies));

        Cookies cookies = new Cookies();
        cookies.tiktokCookies = "sessionid=t";
        cookies.musicallyCookies = "sessionid=m";
        // Once cookies are saved, the logged-in param is used and the cookies are the saved string
        // for the current type. Switching back to APP_TYPE_MUSICALLY picks the other saved string.
        store.saveCookies(cookies);
        device = store.getSavedDevice();
        assertEquals(Arrays.asList(config.tiktokParam, "sessionid=t"), Arrays.asList(device.param, device.cookies));
        store.setAppType(VideoUtils.APP_TYPE_MUSICALLY);
        device = store.getSavedDevice();
        assertEquals(Arrays.asList(config.musicallyUa, config.musicallyParam, "sessionid=m"), Arrays.asList(device.ua, device.param, device.cookies));

        // the folder and its document-tree flag go together
        store.setSaveFolder("content://com.android.externalstorage.documents/tree/primary%3AMovies", true);
        // The flag given with the folder is what isUseDocumentTree returns. A plain path is
        // returned unchanged by getSaveFolder.
        assertTrue(store.isUseDocumentTree());
        store.setSaveFolder("/sdcard/DCIM/x", false);
        assertFalse(store.isUseDocumentTree());
        assertEquals("/sdcard/DCIM/x", store.getSaveFolder());
    }

    @Test
    public void downloadRecordKeepsItsState() {
        DownloadStore downloads = new DownloadStore(Harness.app());
        DlData data = new DlData();
        data.dlid = "7001_0";
        // The test does not set state, yet insert is expected to leave it as ACTION_INITIALING.
        downloads.insert(data);
        assertTrue(downloads.exists("7001_0"));
        assertEquals(DownloadServices.ACTION_INITIALING, downloads.getDownloadData("7001_0").state);

        DlProgress progress = new DlProgress();
        progress.dlid = "7001_0";
        progress.state = DownloadServices.ACTION_FINISH;
        progress.size = 4096L;
        progress.msg = "done";
        // updateProgress finds the record by dlid and stores state, size and msg. markFailed then
        // changes only the state.
        downloads.updateProgress(progress);
        DlData stored = downloads.getDownloadData("7001_0");
        assertEquals(Arrays.asList(DownloadServices.ACTION_FINISH, 4096L, "done"), Arrays.asList(stored.state, stored.size, stored.msg));
        downloads.markFailed("7001_0");
        assertEquals(DownloadServices.ACTION_FAILED, downloads.getDownloadData("7001_0").state);

        // After delete, getDownloadData returns null rather than an empty record.
        downloads.delete("7001_0");
        assertFalse(downloads.exists("7001_0"));
        assertNull(downloads.getDownloadData("7001_0"));
    }

    @Test
    public void listStoresAddFindAndRemove() {
        FavoriteStore favorites = new FavoriteStore(Harness.app());
        // add returns false for an id already stored and keeps a single entry.
        assertTrue(favorites.add(video("7001", "one")));
        assertFalse(favorites.add(video("7001", "one")));
        assertEquals(1, favorites.getFavorites().size());
        favorites.deleteFavorite("7001");
        assertFalse(favorites.exists("7001"));

        HistoryRepository history = new HistoryRepository(Harness.app());
        // Re-adding 7001 keeps one entry for it, moved to the front with the newer title: "one
        // again", then "two".
        history.add(video("7001", "one"));
        history.add(video("7002", "two"));
        history.add(video("7001", "one again"));
        List<SimpleVideoInfo> watched = history.getHistory();
        assertEquals(Arrays.asList("one again", "two"), Arrays.asList(watched.get(0).title, watched.get(1).title));
        history.clear();
        assertTrue(history.getHistory().isEmpty());

        UserLoader users = new UserLoader(Harness.app());
        UserData user = new UserData();
        user.uid = "1001";
        // add returns true for a uid not yet stored.
        assertTrue(users.add(user));
        assertTrue(users.exists("1001"));
        users.deleteUser("1001");
        assertFalse(users.exists("1001"));

        SearchHistory searches = new SearchHistory(Harness.app());
        // Three adds leave two rows. The repeated "fan" keeps its first icon instead of the later
        // null and is the first row. "lena", stored with null, reads back "" in suggest_icon_1.
        searches.add("fan", "http://127.0.0.1/a.png");
        searches.add("lena", null);
        searches.add("fan", null);
        try (Cursor cursor = searches.getCursor()) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(Arrays.asList("fan", "http://127.0.0.1/a.png"), Arrays.asList(cursor.getString(cursor.getColumnIndexOrThrow("suggest_text_1")),
                    cursor.getString(cursor.getColumnIndexOrThrow("suggest_icon_1"))));
            cursor.moveToNext();
            assertEquals(Arrays.asList("lena", ""), Arrays.asList(cursor.getString(cursor.getColumnIndexOrThrow("suggest_text_1")),
                    cursor.getString(cursor.getColumnIndexOrThrow("suggest_icon_1"))));
        }
    }

    @Test
    public void sortByBitRateKeepsEqualRates() {
        // a and c share the rate 500 and b is highest. The sort must put b first and keep all
        // three. The order of the two 500 entries is not checked.
        BitRate a = rate(500);
        BitRate b = rate(800);
        BitRate c = rate(500);
        List<BitRate> sorted = VideoUtils.sortByBitRate(Arrays.asList(a, b, c));
        assertEquals(3, sorted.size());
        assertEquals(b, sorted.get(0));
        assertEquals(new HashSet<>(Arrays.asList(a, b, c)), new HashSet<>(sorted));
    }

    /**
     * Only the id and title are set, which is all the stores under test are given.
     */
    private static SimpleVideoInfo video(String id, String title) {
        SimpleVideoInfo info = new SimpleVideoInfo();
        info.awemeId = id;
        info.title = title;
        return info;
    }

    private static BitRate rate(int bitRate) {
        BitRate rate = new BitRate();
        rate.bitRate = bitRate;
        return rate;
    }
}
