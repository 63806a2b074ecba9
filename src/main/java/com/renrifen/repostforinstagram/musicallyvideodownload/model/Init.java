/*
 * Bundles an Activity with its Context, Resources and a SettingsStore built from it, so callers
 * pass one object.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.renrifen.repostforinstagram.musicallyvideodownload.utility.SettingsStore;

public class Init {

    public Activity activity;
    public Context context;
    public Resources resources;
    public SettingsStore config;

    public Init(Activity activity) {
        this.activity = activity;
        // The Activity itself serves as the Context, since Activity extends Context.
        context = activity;
        resources = activity.getResources();
        // Each Init constructs its own new SettingsStore.
        config = new SettingsStore(activity);
    }

}
