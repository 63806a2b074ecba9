/*
 * Supplies the ad lifecycle and toolbar navigation for the activities that extend it. onCreate
 * creates an AdManager, and onPause, onResume and onDestroy forward to it before calling super.
 * The toolbar's back arrow first tries to show an interstitial; the screen finishes only if no ad
 * was shown. Subclasses must call super.onCreate before anything uses adController, because every
 * other method here dereferences it.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;

import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AdManager;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AppUtils;

public class BaseActivity extends AppCompatActivity {
    static {
        // Runs once, when the class loads, so vector drawables can be inflated from resources
        // before any subclass sets its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public AdManager adController;

    /**
     * adController exists only after this runs; the lifecycle and menu methods below all assume it
     * is set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adController = new AdManager(this);
    }

    public void onDestroy() {
        this.adController.destroyAds();
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch(itemId) {
            case android.R.id.home:
                // When an interstitial appears, the press is consumed and the screen stays open,
                // so the user must press back again to leave.
                if (this.adController.showInterstitial()) {
                    return true;
                }

                this.finish();
                AppUtils.applyExitAnimation(this);
                return true;
            // This is the app's own home item, not the platform's up arrow above; it opens
            // MainPage and leaves this activity on the back stack.
            case R.id.home:
                this.startActivity(new Intent(this, MainPage.class));
                AppUtils.applyExitAnimation(this);
                return true;
            case R.id.search_icon:
                this.startActivity(new Intent(this, Search.class));
                AppUtils.applyEnterAnimation(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onPause() {
        this.adController.pauseAds();
        super.onPause();
    }

    public void onResume() {
        this.adController.resumeAds();
        super.onResume();
    }
}
