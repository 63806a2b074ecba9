/*
 * Plays one video described by an AwemeList sent as JSON in the "AwemeList" intent extra, and
 * offers download, favourite, share and navigation to the author, music and hashtags. onCreate
 * builds the stores, the ExoPlayer and the download receiver, then, after network and Core.app
 * checks, parses the JSON and calls bindVideo. bindVideo picks a playback URL from the video's
 * address lists, builds the ordered quality list and wires the buttons. A download runs download
 * button → QualityDialog → DownloadOptionDialog → downloadBitRate, which records a DlData row and
 * starts DownloadServices; broadcasts from the service come back to downloadReceiver. Most user
 * actions first call pauseIfAdShown, which may show an interstitial and pause playback.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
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
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.dialog.DownloadOptionDialog;
import com.renrifen.repostforinstagram.musicallyvideodownload.dialog.DownloadProgressDialog;
import com.renrifen.repostforinstagram.musicallyvideodownload.dialog.QualityDialog;
import com.renrifen.repostforinstagram.musicallyvideodownload.dialog.VideoInfoDialog;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.DownloadStore;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.FavoriteStore;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.HistoryRepository;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.AwemeList;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.BitRate;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.DlData;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.DlProgress;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Init;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.SimpleVideoInfo;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.TextExtra;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Video;
import com.renrifen.repostforinstagram.musicallyvideodownload.services.DownloadServices;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AdManager;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AppUtils;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Core;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.ShareHelper;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.SpinnerHelper;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.StorageHelper;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.VideoUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Extends AppCompatActivity directly, so it manages its own AdManager and player lifecycle rather
 * than inheriting BaseActivity's.
 */
public class ViewVideo extends AppCompatActivity {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Kept so the immersive flags can be reapplied whenever the window regains focus.
     */
    private View decorView;
    /**
     * Bundles the context, resources, config and activity that nearly every method reads.
     */
    private Init init;
    private AdManager adController;
    private SpinnerHelper loadingIndicator;
    private SimpleExoPlayer player;
    private Gson gson;
    private AwemeList awemeList;
    private TextView titleView;
    private ImageView infoButton;
    private LinearLayout optionMenu;
    private SimpleDraweeView userThumbnail;
    private SimpleDraweeView musicThumbnail;
    private FloatingActionButton downloadButton;
    private FloatingActionButton favoriteButton;
    private DownloadStore downloadStore;
    /**
     * Null until the first download is requested; each call to showProgressDialog replaces it, so
     * broadcasts always update the most recent dialog.
     */
    private DownloadProgressDialog progressDialog;
    /**
     * Set in bindVideo and copied into each DlData row and the favourite and history entry.
     */
    private String thumbUrl;
    private StorageHelper fileManager;
    private ShareHelper shareHelper;
    private FavoriteStore favoriteStore;
    private HistoryRepository historyRepository;
    /**
     * Set in bindVideo before any button is wired, so a download always carries the title as
     * DlData.title.
     */
    private String videoTitle;
    /**
     * Registered in onCreate and unregistered in onDestroy; it reacts to any of the filtered
     * actions, reading the DlProgress as JSON from the "progress" extra.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String progressStr = intent.getStringExtra("progress");
                // Gson returns null for a null string, so a broadcast without the extra is skipped
                // by the null check below.
                DlProgress progress = ViewVideo.this.gson.fromJson(progressStr, DlProgress.class);
                if (progress != null) {
                    if (ViewVideo.this.progressDialog != null && ViewVideo.this.progressDialog.isShowing()) {
                        ViewVideo.this.progressDialog.updateProgress(progress);
                    }

                    // A nonzero action is the share target chosen when the download started; once
                    // the service reports the finish state, the file is handed to that app.
                    int shareTo = progress.action;
                    if (shareTo != 0 && progress.state.equals(DownloadServices.ACTION_FINISH)) {
                        ViewVideo.this.shareToApp(progress.dlid, shareTo);
                    }
                }

            }
        }
    };

    /**
     * Returns the same object typed as DataSource, so the factory lambda in playVideo hands
     * ExoPlayer the one source it already opened.
     */
    private static DataSource asDataSource(FileDataSource source) {
        return source;
    }

    /**
     * Opens the info dialog for the current video; tag clicks go through openTextExtra, copied
     * URLs go to the clipboard, and opening the video in the app is skipped if an interstitial was
     * shown instead.
     */
    private void showMoreMenu(View view) {
        this.pauseIfAdShown();
        new VideoInfoDialog(this.init.context, this.awemeList, new VideoInfoDialog.VideoInfoListener() {
            public void onTextExtraClicked(TextExtra text) {
                ViewVideo.this.openTextExtra(text);
            }

            public void onUrlCopied(String url) {
                ViewVideo.this.pauseIfAdShown();
                AppUtils.copyToClipboard(ViewVideo.this.init.context, ViewVideo.this.init.resources, url);
            }

            public void onAwemeOpened(String awemeId) {
                if (!ViewVideo.this.pauseIfAdShown()) {
                    // Builds the deep link from the fixed path plus the id, e.g. id "123" gives
                    // "://aweme/detail/123".
                    ViewVideo.this.shareHelper.openTikTokVideo("://aweme/detail/" + awemeId);
                }
            }
        }).show();
    }

    private void showQualityDialog(QualityDialog dialog, View view) {
        // The quality dialog opens whether or not an interstitial was shown.
        this.pauseIfAdShown();
        dialog.show();
    }

    /**
     * Resolves a download URL for one quality gear and either copies it, shares an existing file,
     * or starts a new download. The download id is awemeId_gearName plus "_0" for no watermark or
     * "_1" for watermark; e.g. awemeId "123", gear "download_addr", watermark on gives
     * "123_download_addr_1" and file "123_download_addr_1.mp4". The id is also the key used in
     * downloadStore, so the same video, gear and watermark choice always map to the same row and
     * file.
     */
    private void downloadBitRate(BitRate bitRate, int action, boolean isWatermark) {
        String url = VideoUtils.pickAwemeUrl(bitRate.playAddr.urlList);
        String dlid = this.awemeList.awemeId + "_" + bitRate.gearName;
        String newDlId;
        // With no aweme URL the watermark choice depends on the gear: the two download gears give
        // only the watermarked file, any other gear only the watermark-free one; the other
        // combination shows a toast and stops.
        if (url == null) {
            if (!isWatermark) {
                if (!bitRate.gearName.equals("download_addr") && !bitRate.gearName.equals("download_suffix_logo_addr")) {
                    url = VideoUtils.pickNonAwemeUrl(bitRate.playAddr.urlList);
                    newDlId = dlid + "_0";
                } else {
                    AppUtils.showToast(this.init.context, this.init.resources.getString(R.string.no_watermark_not_available));
                    return;
                }
            } else if (bitRate.gearName.equals("download_addr") || bitRate.gearName.equals("download_suffix_logo_addr")) {
                url = VideoUtils.pickNonAwemeUrl(bitRate.playAddr.urlList);
                newDlId = dlid + "_1";
            } else {
                AppUtils.showToast(this.init.context, this.init.resources.getString(R.string.watermark_not_available));
                return;
            }
        } else {
            // Removes any existing watermark parameter before appending the chosen one, e.g.
            // "...?id=1&watermark=1" with watermark off becomes "...?id=1&watermark=0".
            url = url.replace("&watermark=0", "");
            url = url.replace("&watermark=1", "");
            if (!isWatermark) {
                url = url + "&watermark=0";
                newDlId = dlid + "_0";
            } else {
                url = url + "&watermark=1";
                newDlId = dlid + "_1";
            }
        }

        // pickNonAwemeUrl may also return null, in which case the method ends without any message.
        if (url != null) {
            // Action 6 only copies the resolved link; nothing is stored or downloaded.
            if (action == 6) {
                AppUtils.copyToClipboard(this, this.init.resources, url);
                return;
            }

            String filename = newDlId + ".mp4";
            // A new id first removes any file of the same name in the save folder; if deleteFile
            // reports failure the download is not started.
            if (!this.downloadStore.exists(newDlId)) {
                if (!this.fileManager.deleteFile(this.init.config.getSaveFolder(), filename, this.init.config.isUseDocumentTree())) {
                    AppUtils.showToast(this, this.init.resources.getString(R.string.delete_file_failed, this.init.config.getSaveFolder() + "/" + filename));
                    return;
                }

                // Size starts at 0 and isUri records whether the save folder is a document tree;
                // the service intent below carries only the dlid and action, so the rest of the
                // details come from this row.
                DlData data = new DlData();
                data.isUri = this.init.config.isUseDocumentTree() ? 1 : 0;
                data.filename = filename;
                data.awemeId = this.awemeList.awemeId;
                data.dlid = newDlId;
                data.savePath = this.init.config.getSaveFolder();
                data.size = 0L;
                data.thumbUrl = this.thumbUrl;
                data.url = url;
                data.watermark = isWatermark ? 1 : 0;
                data.title = this.videoTitle;
                this.downloadStore.insert(data);
                Intent intent = new Intent(this, DownloadServices.class);
                intent.setAction(DownloadServices.ACTION_START);
                intent.putExtra("dlid", data.dlid);
                intent.putExtra("action", action);
                this.startService(intent);
            } else {
                // An existing row is handled by state: finished with a share action shares at
                // once; finished with action 0 falls through to the progress dialog; failed is
                // marked again and reported; any other state just shows the progress dialog to
                // follow it.
                DlData old = this.downloadStore.getDownloadData(newDlId);
                if (old.state.equals(DownloadServices.ACTION_FINISH)) {
                    if (action != 0) {
                        this.shareToApp(newDlId, action);
                        return;
                    }
                } else if (old.state.equals(DownloadServices.ACTION_FAILED)) {
                    this.downloadStore.markFailed(newDlId);
                    AppUtils.showToast(this, this.init.resources.getString(R.string.generate_dl_failed));
                    return;
                }
            }

            // Reached for new downloads, ones still running and finished ones without a share
            // action.
            this.showProgressDialog(newDlId);
        }
    }

    /**
     * Checks the store by awemeId before adding, so a second press reports the favourite exists
     * rather than adding a duplicate; only a successful add changes the icon.
     */
    private void onFavoriteClick(SimpleVideoInfo info, View view) {
        this.pauseIfAdShown();
        if (this.favoriteStore.exists(this.awemeList.awemeId)) {
            AppUtils.showToast(this.init.context, this.init.resources.getString(R.string.favorite_exists));
        } else if (this.favoriteStore.add(info)) {
            AppUtils.showToast(this.init.context, this.init.resources.getString(R.string.favorite_success));
            this.showFavoriteIcon();
        } else {
            AppUtils.showToast(this.init.context, this.init.resources.getString(R.string.favorite_failed));
        }
    }

    /**
     * Type 0 with a user id opens that user's profile; type 1 with a hashtag id opens MusicHashTag
     * with viewType 1; any other combination returns before trying an ad or starting anything.
     */
    private void openTextExtra(TextExtra textExtra) {
        Intent intent;
        if (textExtra.type == 0 && textExtra.userId != null && !textExtra.userId.isEmpty()) {
            this.pauseIfAdShown();
            intent = new Intent(this.init.context, ViewUser.class);
            intent.putExtra("uid", textExtra.userId);
        } else {
            if (textExtra.type != 1 || textExtra.hashtagId == null || textExtra.hashtagId.isEmpty()) {
                return;
            }
            this.pauseIfAdShown();
            intent = new Intent(this.init.context, MusicHashTag.class);
            intent.putExtra("id", textExtra.hashtagId);
            intent.putExtra("title", textExtra.hashtagName);
            intent.putExtra("viewType", 1);
        }
        this.startActivity(intent);
        AppUtils.applyEnterAnimation(this.init.activity);
    }

    private void showProgressDialog(String dlid) {
        // The dialog is given the store and id so it can show this download, and its callback
        // opens the download list.
        this.progressDialog = new DownloadProgressDialog(this, dlid, this.downloadStore, () -> ViewVideo.this.openDownloadList());
        this.progressDialog.show();
    }

    /**
     * Actions outside 1 to 5, including 0 and 6, do nothing.
     */
    private void shareToApp(String dlid, int action) {
        // Actions 1 to 4 send the file to a fixed package and component with a display name; 5
        // uses the general share path.
        switch (action) {
            case 1:
                this.shareHelper.shareVideoToApp(dlid, "com.whatsapp", "com.whatsapp.ContactPicker", "Whastapp");
                break;
            case 2:
                this.shareHelper.shareVideoToApp(dlid, "com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias", "Facebook");
                break;
            case 3:
                this.shareHelper.shareVideoToApp(dlid, "com.google.android.youtube", "com.google.android.youtube.UploadIntentHandlingActivity", "Youtube");
                break;
            case 4:
                this.shareHelper.shareVideoToApp(dlid, "com.instagram.android", "com.instagram.share.common.ShareHandlerActivity", "Instagram");
                break;
            case 5:
                this.shareHelper.shareVideo(dlid);
        }

    }

    /**
     * The index comes from QualityDialog and selects by position in rates, which matches the order
     * of the names shown; the option dialog supplies the action and watermark choice.
     */
    private void showWatermarkDialog(List<BitRate> rates, int index) {
        new DownloadOptionDialog(this.init.context, this.init.config, new DownloadOptionDialog.OptionListener() {
            public void onOptionSelected(int action, boolean useWatermark) {
                ViewVideo.this.pauseIfAdShown();
                BitRate rate = rates.get(index);
                ViewVideo.this.downloadBitRate(rate, action, useWatermark);
            }
        }).show();
    }

    /**
     * Wired only when the video has music; viewType 0 marks music, where openTextExtra uses 1 for
     * hashtags.
     */
    private void openMusicHashTag(View view) {
        this.pauseIfAdShown();
        Intent intent = new Intent(this.init.context, MusicHashTag.class);
        intent.putExtra("id", this.awemeList.music.idStr);
        intent.putExtra("title", this.awemeList.music.title);
        intent.putExtra("viewType", 0);
        this.startActivity(intent);
        AppUtils.applyEnterAnimation(this.init.activity);
    }

    private void playVideo(String url) {
        ExtractorMediaSource mediaSource = null;
        boolean isLocalFile = url.startsWith("file://") || url.startsWith("content://");
        Uri videoUri = Uri.parse(url);
        if (isLocalFile) {
            try {
                DataSpec dataSpec = new DataSpec(videoUri);
                final FileDataSource fileDataSource = new FileDataSource();
                fileDataSource.open(dataSpec);
                DataSource.Factory factory = () -> ViewVideo.asDataSource(fileDataSource);
                ExtractorMediaSource.Factory mediaSourceFactory = new ExtractorMediaSource.Factory(factory);
                mediaSource = mediaSourceFactory.createMediaSource(fileDataSource.getUri());
            } catch (FileDataSource.FileDataSourceException e) {
                e.printStackTrace();
            }
        } else {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(this, "Android"), bandwidthMeter, 50000, 50000, true);
            ExtractorMediaSource.Factory mediaSourceFactory = new ExtractorMediaSource.Factory(dataSourceFactory);
            mediaSource = mediaSourceFactory.createMediaSource(videoUri);
        }

        this.player.prepare(mediaSource);
        // Playback starts as soon as the player is ready; the STATE_ENDED handler seeks back to 0,
        // so with playWhenReady still true the video loops.
        this.player.setPlayWhenReady(true);
    }

    /**
     * Wired only when the video has an author.
     */
    private void openAuthorProfile(View view) {
        this.pauseIfAdShown();
        Intent intent = new Intent(this.init.context, ViewUser.class);
        intent.putExtra("uid", this.awemeList.author.uid);
        this.startActivity(intent);
        AppUtils.applyEnterAnimation(this.init.activity);
    }

    /**
     * Matches onBackPressed: if an interstitial appears, the player stays alive and the screen
     * stays open.
     */
    private void onCloseClick(View view) {
        if (!this.pauseIfAdShown()) {
            this.releasePlayer();
            this.finish();
            AppUtils.applyExitAnimation(this.init.activity);
        }

    }

    /**
     * Chooses the playback URL and builds the quality list. The URL is taken from the first source
     * that yields one, in this order: play_addr non-aweme, play_addr watermark-free, H264
     * non-aweme, H264 watermark-free, download_addr watermark-free, then the first sorted bit rate
     * non-aweme and watermark-free. If none yields a non-empty URL, the screen finishes without
     * binding anything.
     */
    private void bindVideo() {
        SimpleVideoInfo info = new SimpleVideoInfo();
        if (this.awemeList.video == null) {
            this.finish();
        } else {
            Video video = this.awemeList.video;
            List<BitRate> rateList = null;
            // rateList is only built from a non-empty bitRate list, in the order sortByBitRate
            // gives.
            if (video.bitRate != null && video.bitRate.size() > 0) {
                rateList = VideoUtils.sortByBitRate(video.bitRate);
            }

            BitRate playRate = null;
            BitRate h264Rate = null;
            BitRate dlRate = null;
            BitRate suffixLogoRate = null;
            String url = null;
            if (video.playAddr != null && video.playAddr.urlList.size() > 0) {

                url = VideoUtils.pickNonAwemeUrl(video.playAddr.urlList);
                if (url == null) {
                    url = VideoUtils.pickWatermarkFreeUrl(video.playAddr.urlList);
                }

                // Each top-level address list is wrapped in a BitRate whose gearName
                // downloadBitRate later checks to decide watermark handling; all use quality type
                // 20.
                playRate = new BitRate();
                playRate.gearName = "play_addr";
                playRate.qualityType = 20;
                playRate.playAddr = video.playAddr;
            }

            if (video.playAddrH264 != null && video.playAddrH264.urlList.size() > 0) {
                if (url == null) {
                    url = VideoUtils.pickNonAwemeUrl(video.playAddrH264.urlList);
                }

                if (url == null) {
                    url = VideoUtils.pickWatermarkFreeUrl(video.playAddrH264.urlList);
                }

                h264Rate = new BitRate();
                h264Rate.gearName = "play_addr_H264";
                h264Rate.qualityType = 20;
                h264Rate.playAddr = video.playAddrH264;
            }

            if (video.downloadAddr != null && video.downloadAddr.urlList.size() > 0) {
                if (url == null) {
                    url = VideoUtils.pickWatermarkFreeUrl(video.downloadAddr.urlList);
                }

                dlRate = new BitRate();
                dlRate.gearName = "download_addr";
                dlRate.qualityType = 20;
                dlRate.playAddr = video.downloadAddr;
            }

            // The suffix-logo address is never used for playback, only as an extra download
            // choice.
            if (video.downloadSuffixLogoAddr != null && video.downloadSuffixLogoAddr.urlList.size() > 0) {
                suffixLogoRate = new BitRate();
                suffixLogoRate.gearName = "download_suffix_logo_addr";
                suffixLogoRate.qualityType = 20;
                suffixLogoRate.playAddr = video.downloadSuffixLogoAddr;
            }

            if (rateList != null && url == null) {
                url = VideoUtils.pickNonAwemeUrl(rateList.get(0).playAddr.urlList);
                if (url == null) {
                    url = VideoUtils.pickWatermarkFreeUrl(rateList.get(0).playAddr.urlList);
                }
            }

            if (url != null && !url.isEmpty()) {
                // Without a bit rate list, one entry is used, preferring download_addr, then H264,
                // then play_addr.
                if (rateList == null) {
                    rateList = new ArrayList<>();
                    if (dlRate != null) {
                        rateList.add(dlRate);
                    } else if (h264Rate != null) {
                        rateList.add(h264Rate);
                    } else if (playRate != null) {
                        rateList.add(playRate);
                    }
                }

                // The download button and quality choices are set up only outside restricted mode,
                // and only then is the suffix-logo gear added.
                if (rateList != null && !this.init.config.isFeaturesEnabled()) {
                    if (suffixLogoRate != null) {
                        rateList.add(suffixLogoRate);
                    }

                    this.downloadButton.setVisibility(View.VISIBLE);
                    List<String> qualityNames = new ArrayList<>();
                    // qualityNames must stay in the same order as rates, because the dialog index
                    // selects the BitRate by position. For example, "download_addr" becomes
                    // "download addr" before StringUtils.capitalize.
                    Iterator<BitRate> rateIterator = rateList.iterator();

                    while (rateIterator.hasNext()) {
                        BitRate r = rateIterator.next();
                        qualityNames.add(StringUtils.capitalize(r.gearName.replace("_", " ")));
                    }

                    // rateList is reassigned above, so the lambda needs this separate variable to
                    // capture it.
                    List<BitRate> rates = rateList;
                    QualityDialog qualityDialog = new QualityDialog(this, qualityNames, index -> {
                        ViewVideo.this.showWatermarkDialog(rates, index);
                    });
                    this.downloadButton.setOnClickListener((view) -> {
                        ViewVideo.this.showQualityDialog(qualityDialog, view);
                    });
                }

                this.videoTitle = VideoUtils.getVideoTitle(this.awemeList);
                info.title = this.videoTitle;
                // onNoDescription falls back to the computed title; tag links route through
                // openTextExtra.
                VideoUtils.setDescriptionWithLinks(this.awemeList, this.titleView, new VideoUtils.TextLinkListener() {
                    public void onNoDescription() {
                        ViewVideo.this.titleView.setText(ViewVideo.this.videoTitle);
                    }

                    public void onTagClick(TextExtra textExtra) {
                        ViewVideo.this.openTextExtra(textExtra);
                    }
                });
                this.playVideo(url);
                this.optionMenu.setVisibility(View.VISIBLE);
                if (this.awemeList.author != null) {
                    this.userThumbnail.setImageURI(VideoUtils.getAvatarUrl(this.awemeList.author));
                    this.userThumbnail.setVisibility(View.VISIBLE);
                    this.userThumbnail.setOnClickListener((view) -> {
                        ViewVideo.this.openAuthorProfile(view);
                    });
                }

                if (this.awemeList.music != null) {
                    this.musicThumbnail.setImageURI(VideoUtils.getMusicCoverUrl(this.awemeList.music));
                    this.musicThumbnail.setVisibility(View.VISIBLE);
                    this.musicThumbnail.setOnClickListener((view) -> {
                        ViewVideo.this.openMusicHashTag(view);
                    });
                }

                // The cover URL fills both the stored thumbnail for downloads and the favourite
                // and history entry.
                this.thumbUrl = VideoUtils.getCoverUrl(this.awemeList);
                info.thumbnail = this.thumbUrl;
                info.awemeId = this.awemeList.awemeId;
                // Shows the favourite icon at once if this video is already stored.
                if (this.favoriteStore.exists(this.awemeList.awemeId)) {
                    this.showFavoriteIcon();
                }

                // The listener keeps this info object, which holds the title, thumbnail and
                // awemeId set above.
                this.favoriteButton.setOnClickListener((view) -> {
                    this.onFavoriteClick(info, view);
                });
                // A history entry is added each time a video binds successfully, including repeat
                // openings.
                this.historyRepository.add(info);
                this.infoButton.setOnClickListener((view) -> {
                    ViewVideo.this.showMoreMenu(view);
                });
            } else {
                this.finish();
            }
        }

    }

    /**
     * Shows the spinner while buffering, hides it when ready, and restarts from 0 on end; other
     * states leave the spinner as it is.
     */
    private void setupPlayerListener() {
        this.player.addListener(new Player.EventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        ViewVideo.this.loadingIndicator.show();
                        break;
                    case Player.STATE_READY:
                        ViewVideo.this.loadingIndicator.hide();
                        break;
                    case Player.STATE_ENDED:
                        ViewVideo.this.player.seekTo(0L);
                        break;

                }
            }
        });
    }

    /**
     * The receiver checks only that an action is present, so all three actions go through the same
     * handling.
     */
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadServices.ACTION_UPDATE);
        // ACTION_FINISH, the completed state value, is also used as an action name, so completion
        // broadcasts reach the receiver.
        filter.addAction(DownloadServices.ACTION_FINISH);
        filter.addAction(DownloadServices.ACTION_START);
        // Paired with the unregister in onDestroy.
        this.registerReceiver(this.downloadReceiver, filter);
    }

    /**
     * Only ever switches the icon to the favourite state; nothing here switches it back.
     */
    private void showFavoriteIcon() {
        this.favoriteButton.setImageResource(R.drawable.ic_favorite_border_black);
    }

    /**
     * Pauses and stops before release so playback halts at once; onDestroy calls release again.
     */
    private void releasePlayer() {
        this.player.setPlayWhenReady(false);
        this.player.stop();
        this.player.release();
    }

    private int getImmersiveFlags() {
        return AppUtils.immersiveUiFlags();
    }

    /**
     * Returns true when an interstitial was shown and pauses the video under it. Close, back and
     * opening the video in the app skip their action on true; the other callers go ahead
     * regardless.
     */
    private boolean pauseIfAdShown() {
        if (this.adController.showInterstitial()) {
            this.player.setPlayWhenReady(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called from the progress dialog's callback.
     */
    private void openDownloadList() {
        this.pauseIfAdShown();
        Intent intent = new Intent(this.init.context, DownloadList.class);
        this.startActivity(intent);
        AppUtils.applyEnterAnimation(this.init.activity);
    }

    /**
     * An interstitial, if shown, takes this back press; a later press closes the screen.
     */
    public void onBackPressed() {
        if (!this.pauseIfAdShown()) {
            this.releasePlayer();
            this.finish();
            AppUtils.applyExitAnimation(this);
        }

    }

    /**
     * The player, adController and receiver are all created before any finish() path, because
     * onDestroy uses each of them unconditionally.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_video);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.decorView = window.getDecorView();
        this.decorView.setSystemUiVisibility(this.getImmersiveFlags());
        this.init = new Init(this);
        this.gson = new Gson();
        this.downloadStore = new DownloadStore(this);
        this.favoriteStore = new FavoriteStore(this);
        this.historyRepository = new HistoryRepository(this);
        this.fileManager = new StorageHelper(this);
        this.shareHelper = new ShareHelper(this, this.downloadStore, this.fileManager);
        this.registerDownloadReceiver();
        RelativeLayout topLayout = this.findViewById(R.id.layoutTop);
        // Looks up the platform's status bar height; only when found is the top bar pushed down by
        // that height and made visible, so it sits below the status bar under the immersive flags.
        int resourceId = this.init.resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int statusBarHeight = this.init.resources.getDimensionPixelSize(resourceId);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
            topLayout.setLayoutParams(layoutParams);
            topLayout.setVisibility(View.VISIBLE);
        }

        this.adController = new AdManager(this);
        PlayerView playerView = this.findViewById(R.id.playerView);
        LinearLayout adView = this.findViewById(R.id.adView);
        ImageView loadingView = this.findViewById(R.id.loading);
        this.loadingIndicator = new SpinnerHelper(loadingView);
        ImageView backButton = this.findViewById(R.id.backButton);
        this.infoButton = this.findViewById(R.id.infoButton);
        this.titleView = this.findViewById(R.id.title);
        this.optionMenu = this.findViewById(R.id.optionMenu);
        this.userThumbnail = this.findViewById(R.id.thumbnailUser);
        this.musicThumbnail = this.findViewById(R.id.thumbnailMusic);
        this.downloadButton = this.findViewById(R.id.downloadButton);
        this.favoriteButton = this.findViewById(R.id.favoriteButton);
        AdaptiveTrackSelection.Factory videoSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        DefaultRenderersFactory renderers = new DefaultRenderersFactory(this);
        // Uses an adaptive track selector and default load control and renderers; the view is
        // attached and the listener added before any media is prepared.
        player = ExoPlayerFactory.newSimpleInstance(this, renderers, trackSelector, loadControl);
        playerView.requestFocus();
        playerView.setPlayer(player);
        setupPlayerListener();
        // Without a network the screen closes; if Core.app fails the app restarts; only otherwise
        // are ads loaded and the video parsed.
        if (!AppUtils.isNetworkAvailable(this)) {
            this.finish();
        } else if (!Core.app(this)) {
            AppUtils.restartApp(this);
        } else {
            this.adController.addAdaptiveBanner(adView);
            this.adController.loadInterstitial();
            String json = this.getIntent().getStringExtra("AwemeList");
            try {
                // A missing extra yields null and closes the screen; malformed JSON throws, is
                // caught below and also closes it.
                this.awemeList = this.gson.fromJson(json, AwemeList.class);
                if (this.awemeList == null) {
                    this.finish();
                } else {
                    this.bindVideo();
                    // Wired after bindVideo, even if bindVideo called finish.
                    backButton.setOnClickListener((view) -> {
                        ViewVideo.this.onCloseClick(view);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.finish();
            }
        }
    }

    public void onDestroy() {
        this.adController.destroyAds();
        // Also when the screen ends without a back press (system teardown, an early finish).
        this.player.release();
        super.onDestroy();
        if (this.downloadReceiver != null) {
            this.unregisterReceiver(this.downloadReceiver);
        }

    }

    public void onPause() {
        super.onPause();
        // Only playback is paused; onResume does not restart it, so the video stays paused after
        // returning to this screen.
        this.player.setPlayWhenReady(false);
    }

    public void onResume() {
        super.onResume();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplies the immersive flags each time focus returns, since the system can clear
            // them while the window lacks focus, for example after a dialog.
            this.decorView.setSystemUiVisibility(this.getImmersiveFlags());
        }

    }
}
