/*
 * Stand-in for the Audience Network ad SDK's AdView: a banner view. No ad network exists here, so
 * it never fills and stays an empty LinearLayout.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

    /**
     * The placement id and size are ignored here, while the SDK uses them to request and size the
     * ad.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
