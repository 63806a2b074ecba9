/*
 * Application subclass that installs MultiDex as the base context attaches, then starts the
 * networking and image libraries and sets a bundled font as the default serif typeface, before any
 * activity is created.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.activity;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.androidnetworking.AndroidNetworking;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.FontUtils;

public class App extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidNetworking.initialize(getApplicationContext());
        Fresco.initialize(this);
        FontUtils.setDefaultFont(getApplicationContext(), "SERIF", "fonts/Font-Regular.ttf");
    }
}
