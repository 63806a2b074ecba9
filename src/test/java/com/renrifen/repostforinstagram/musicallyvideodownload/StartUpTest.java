package com.renrifen.repostforinstagram.musicallyvideodownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrifen.repostforinstagram.musicallyvideodownload.activity.MainPage;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.SettingsStore;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.VideoUtils;

import com.renrifen.repostforinstagram.musicallyvideodownload.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Test
    public void firstLaunchReachesTheFeed() {
        MainPage main = Harness.launchToMain();
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        Harness.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 13);
        SettingsStore store = new SettingsStore(main);
        assertEquals(VideoUtils.pageSize, store.getAppType());
        assertTrue(store.getSaveFolder().endsWith("DCIM/" + main.getPackageName()));
        assertEquals(1, store.getTosState());
    }

    @Test
    public void splashShowsNameAndVersion() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        String name = splash.getString(R.string.app_name);
        assertEquals(name, ((TextView) splash.findViewById(R.id.app_name)).getText().toString());
        assertEquals(splash.getString(R.string.version, name, "2.0"), ((TextView) splash.findViewById(R.id.app_version)).getText().toString());
    }
}
