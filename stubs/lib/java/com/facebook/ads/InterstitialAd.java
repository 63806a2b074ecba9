/*
 * Stand-in for the Audience Network ad SDK's InterstitialAd. No ad network exists here, so an ad is
 * never loaded and never shown.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    /**
     * The placement id is ignored here, while the SDK uses it to request ads.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Returns whether an ad was shown: never.
     */
    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
