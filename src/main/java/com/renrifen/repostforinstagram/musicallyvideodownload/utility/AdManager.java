/*
 * Creates, loads and tears down the ad views of one screen: banners placed into layout containers,
 * and one reusable interstitial that gates an action. The placement ids are read once in the
 * constructor, so a config stored later takes effect only for a new AdManager. Every banner made
 * is kept in banners so that destroyAds can release it. After destroyAds, banners can be added
 * again.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.utility;

import android.content.Context;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Configure;

import java.util.ArrayList;
import java.util.List;

/**
 * Banners and one interstitial for a screen. Placement ids come from the stored config: banners
 * use facebook.banner_id, the interstitial admob.interstitial_id. Without a config or an id no
 * ad object is made and every call does nothing.
 */
public class AdManager {
    private final Context context;
    private final String bannerId;
    private final String interstitialId;
    /**
     * Every banner created, held so destroyAds can destroy it. The list grows by one for each
     * container filled.
     */
    private final List<AdView> banners = new ArrayList<>();
    /**
     * Created on the first loadInterstitial and reused by later loads. It is null again after
     * destroyAds.
     */
    private InterstitialAd interstitialAd;

    public AdManager(Context context) {
        this.context = context;
        Configure configure = new SettingsStore(context).getConfigure();
        bannerId = configure != null && configure.facebook != null ? configure.facebook.bannerId : null;
        interstitialId = configure != null && configure.admob != null ? configure.admob.interstitialId : null;
    }

    /**
     * Puts a 50 dp banner into a screen's ad container and loads it.
     */
    public void addAdaptiveBanner(LinearLayout container) {
        addBanner(container, AdSize.BANNER_HEIGHT_50);
    }

    /**
     * Adapters call this on every bind of an ad row, so a container that already holds a banner
     * keeps it and nothing is added.
     */
    public void addBanner(LinearLayout container, AdSize size) {
        if (bannerId == null || (container.getChildCount() > 0 && container.getChildAt(0) instanceof AdView)) {
            return;
        }
        // Clears anything else the container held, such as a placeholder, before the banner goes
        // in.
        container.removeAllViews();
        AdView adView = new AdView(context, bannerId, size);
        container.addView(adView);
        adView.loadAd();
        banners.add(adView);
    }

    public void loadInterstitial() {
        if (interstitialId == null) {
            return;
        }
        if (interstitialAd == null) {
            // One object per manager; later calls only load it again.
            interstitialAd = new InterstitialAd(context, interstitialId);
        }
        interstitialAd.loadAd();
    }

    /**
     * True only when a loaded interstitial was shown; the caller then drops the tap or back
     * press. A shown ad is used up until loadInterstitial runs again, so one load gates at most
     * one action.
     */
    public boolean showInterstitial() {
        // The && chain stops early, so show is never called on a missing or unloaded ad.
        return interstitialAd != null && interstitialAd.isAdLoaded() && interstitialAd.show();
    }

    /**
     * The ad SDK offers no pause for these ads; kept for the activity lifecycle.
     */
    public void pauseAds() {
    }

    /**
     * The ad SDK offers no resume for these ads; kept for the activity lifecycle.
     */
    public void resumeAds() {
    }

    public void destroyAds() {
        for (AdView adView : banners) {
            adView.destroy();
        }
        banners.clear();
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }
}
