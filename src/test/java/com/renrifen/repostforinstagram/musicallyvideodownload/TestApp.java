/*
 * Application class that Robolectric builds in place of App; the only difference is one step run
 * before App's own startup.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload;

import com.facebook.soloader.SoLoader;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.App;

/**
 * Robolectric has no native library dir, so SoLoader (called by Fresco.initialize) is put in
 * test mode first; the app's own onCreate then runs unchanged. Selected in robolectric.properties.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
