/*
 * Plays one downloaded video file full screen with ExoPlayer, with immersive system UI flags and a
 * title row pushed below the status bar. onCreate builds the player. When Core.app returns true,
 * it reads a DlData from the "dlData" extra as JSON and hands it to preparePlayer. preparePlayer
 * resolves the file either as a document file or as a plain path and prepares a media source over
 * a FileDataSource. When playback ends, the listener rewinds to the start. Back, from the hardware
 * key or the on-screen button, first offers an interstitial and pauses if showInterstitial returns
 * true; otherwise it releases the player and finishes. onPause pauses playback, and onDestroy
 * frees the ads and the player.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.gson.Gson;
import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.DlData;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Init;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AdManager;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AppUtils;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Core;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.StorageHelper;

import java.io.File;

public class LocalPlayer extends AppCompatActivity {

    static {
        // Lets AppCompat load vector drawables from resources; being static, it runs once when the
        // class loads, before any instance exists.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private SimpleExoPlayer player;
    private StorageHelper fileHelper;
    private DlData download;
    private Init init;
    private View decorView;
    private AdManager adManager;

    /**
     * The factory below returns this same instance on every call.
     */
    private static DataSource asDataSource(FileDataSource dataSrc) {
        return dataSrc;
    }

    /**
     * Same flow as onBackPressed, with the exit animation applied through init.activity; if
     * dismissAd returns true the screen stays open with the player paused, not released.
     */
    private void onBackButtonClicked(View view) {
        if (!dismissAd()) {
            releasePlayer();
            finish();
            AppUtils.applyExitAnimation(init.activity);
        }
    }

    /**
     * When download.isUri equals 1 the Uri comes from StorageHelper's document-file lookup,
     * otherwise from a plain File. A null Uri closes the screen. A file that cannot be opened
     * throws FileDataSourceException from open. That exception is only logged, leaving the player
     * unprepared and the screen open.
     */
    private void preparePlayer() {
        try {
            Uri uri;
            if (download.isUri == 1) {
                uri = fileHelper.toFileUri(fileHelper.getDocumentFile(download.savePath),
                        download.filename);
            } else {
                File file = fileHelper.getFile(download.savePath, download.filename);
                uri = Uri.fromFile(file);
            }
            if (uri == null) {
                finish();
                return;
            }
            DataSpec dataSpec = new DataSpec(uri);
            FileDataSource fileDataSource = new FileDataSource();
            fileDataSource.open(dataSpec);
            DataSource.Factory factory = () -> asDataSource(fileDataSource);
            // getUri is read while the handle is still open, which is why close comes only after
            // the media source is built.
            ExtractorMediaSource source =
                    new ExtractorMediaSource.Factory(factory).createMediaSource(fileDataSource.getUri());
            // The media source opens the file again through the factory, so this first handle,
            // which only checked that the file opens, is closed.
            fileDataSource.close();
            // With playWhenReady true, playback starts as soon as the source is ready.
            player.prepare(source);
            player.setPlayWhenReady(true);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
    }

    private void addPlayerListener() {
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {
                // Every other state is ignored and playWhenReady is left as it was, so a player
                // still set to play starts over after the rewind.
                switch (state) {
                    // playback ended: rewind to the start
                    case Player.STATE_ENDED:
                        player.seekTo(0L);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Pauses, stops and frees the player; after release this instance cannot be prepared again.
     */
    private void releasePlayer() {
        player.setPlayWhenReady(false);
        player.stop();
        player.release();
    }

    private int immersiveUiFlags() {
        return AppUtils.immersiveUiFlags();
    }

    /**
     * Returns true only when showInterstitial does, pausing playback first so the video does not
     * keep running behind it; callers then skip release and finish.
     */
    private boolean dismissAd() {
        if (adManager.showInterstitial()) {
            player.setPlayWhenReady(false);
            return true;
        }
        return false;

    }

    @Override
    public void onBackPressed() {
        if (!dismissAd()) {
            releasePlayer();
            finish();
            AppUtils.applyExitAnimation(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_player);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        decorView = window.getDecorView();
        decorView.setSystemUiVisibility(immersiveUiFlags());
        init = new Init(this);
        RelativeLayout layoutTop = findViewById(R.id.layoutTop);
        // getIdentifier returns 0 when the platform has no such dimension, and layoutTop then
        // keeps the margins and visibility from its layout.
        int statusBarID = init.resources.getIdentifier("status_bar_height", "dimen",
                "android");
        if (statusBarID > 0) {
            int height = init.resources.getDimensionPixelSize(statusBarID);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutTop
                    .getLayoutParams();
            // The top margin equals the status bar height, so layoutTop starts below the status
            // bar; it is made visible only after this margin is set.
            lp.setMargins(0, height, 0, 0);
            layoutTop.setLayoutParams(lp);
            layoutTop.setVisibility(View.VISIBLE);
        }
        Gson gson = new Gson();
        adManager = new AdManager(this);
        PlayerView playerView = findViewById(R.id.playerView);
        LinearLayout adView = findViewById(R.id.adView);
        ImageView backBtn = findViewById(R.id.backButton);
        TextView title = findViewById(R.id.title);
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        // The player is built before the Core.app check, so it exists on both branches and onPause
        // and onDestroy can use it without a null check.
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this), trackSelector, loadControl);
        playerView.requestFocus();
        playerView.setPlayer(player);
        addPlayerListener();
        if (!Core.app(this)) {
            AppUtils.openStorePage(this);
        } else {
            adManager.addAdaptiveBanner(adView);
            adManager.loadInterstitial();
            fileHelper = new StorageHelper(this);
            // The caller must put a JSON DlData under "dlData"; for a missing extra Gson returns
            // null, and download is read on the next line.
            download = gson.fromJson(getIntent().getStringExtra("dlData"), DlData.class);
            title.setText(download.title);
            // preparePlayer needs both fileHelper and download, so it runs only after both are
            // set.
            preparePlayer();
            backBtn.setOnClickListener(this::onBackButtonClicked);
        }
    }

    @Override
    public void onDestroy() {
        // The player is released here too, so a screen that ends without a back press (system
        // teardown, an early finish) does not keep it.
        adManager.destroyAds();
        player.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses without releasing, so the prepared source and position are kept; onResume does
        // not restart playback.
        player.setPlayWhenReady(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are applied again each time the window regains focus.
        if (hasFocus) {
            decorView.setSystemUiVisibility(immersiveUiFlags());
        }
    }

}
