/*
 * Turns the deserialized video-feed models into values the screens show, and fetches data for
 * them. The getters take the first URL of the first non-empty image list in a fixed order of
 * preference, or fall back through name and title fields to an empty string or another field.
 * pickAwemeUrl, pickNonAwemeUrl and pickWatermarkFreeUrl choose from a URL list by whether an
 * entry contains "/aweme/". fetchCookies and fetchVideoDetail make asynchronous AndroidNetworking
 * requests and report only through the nested callback interfaces; setDescriptionWithLinks reports
 * taps the same way. toSortVideoInfo combines the title, cover and count helpers into one list-row
 * object.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Author;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.AwemeList;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.BitRate;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Cookies;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Device;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Music;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.SingleVideo;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.SortVideoInfo;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.TextExtra;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.User;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.post.PostConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class VideoUtils {
    public static final int APP_TYPE_TIKTOK = 1;
    public static final int APP_TYPE_MUSICALLY = 0;

    /**
     * author must be non-null, and any image container present is expected to have a non-null
     * urlList. The thumbnail wins over the medium image; the result is "" when neither has a URL.
     */
    public static String getAvatarUrl(Author author) {
        if (author.avatarThumb != null && author.avatarThumb.urlList.size() > 0) {
            return author.avatarThumb.urlList.get(0);
        } else if (author.avatarMedium != null && author.avatarMedium.urlList.size() > 0) {
            return author.avatarMedium.urlList.get(0);
        }
        return "";
    }

    /**
     * Falls back from the description to the author's nickname, then to the video id, so an
     * untitled video still gets a label.
     */
    public static String getVideoTitle(AwemeList awemeList) {
        if (awemeList.desc != null && !awemeList.desc.isEmpty()) {
            return awemeList.desc;
        } else if (awemeList.author != null && awemeList.author.nickname != null && !awemeList.author.nickname.isEmpty()) {
            return awemeList.author.nickname;
        }
        return awemeList.awemeId;
    }

    /**
     * Only the thumbnail-sized cover is checked; the result is "" when it is missing or its list
     * is empty.
     */
    public static String getMusicCoverUrl(Music music) {
        if (music.coverThumb != null && music.coverThumb.urlList.size() > 0) {
            return music.coverThumb.urlList.get(0);
        }
        return "";
    }

    /**
     * Same order as getAvatarUrl, with avatarLarger as a third choice, so the smallest available
     * image comes first.
     */
    public static String getUserAvatarUrl(User user) {
        if (user.avatarThumb != null && user.avatarThumb.urlList.size() > 0) {
            return user.avatarThumb.urlList.get(0);
        } else if (user.avatarMedium != null && user.avatarMedium.urlList.size() > 0) {
            return user.avatarMedium.urlList.get(0);
        } else if (user.avatarLarger != null && user.avatarLarger.urlList.size() > 0) {
            return user.avatarLarger.urlList.get(0);
        }
        return "";
    }

    /**
     * Returns the first entry without "/aweme/", or null when every entry has it or the list is
     * empty. For ["x/aweme/1", "y/play/2"] the result is "y/play/2". The loop leaves nonAwemeUrl
     * as either the match or null.
     */
    public static String pickNonAwemeUrl(List<String> list) {
        String nonAwemeUrl;
        for (Iterator<String> iterator = list.iterator(); ; ) {
            if (iterator.hasNext()) {
                nonAwemeUrl = iterator.next();
                if (!nonAwemeUrl.contains("/aweme/")) {
                    break;
                }
            } else {
                nonAwemeUrl = null;
                break;
            }
        }
        return nonAwemeUrl;
    }

    /**
     * One timestamp in Unix seconds feeds both the signature and the body, so the two agree. The
     * JSON body is posted with the package name as the client query parameter and the
     * X-Client-Name header, and the response is not cached.
     */
    public static void fetchCookies(Context context, SettingsStore settingsStore, RequestCallback requestCallback) {
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String signature = Core.signature(context, timeStamp);
        PostConfig postConfig = new PostConfig();
        postConfig.signature = signature;
        postConfig.time = timeStamp;
        postConfig.client_version = 20;
        postConfig.source = Endpoints.getSourceName();
        Gson gson = new Gson();
        String jsonPost = gson.toJson(postConfig);
        String url = Endpoints.getCookiesUrl() + "?client=" + context.getPackageName() + "&source=" + Endpoints.getSourceName();
        AndroidNetworking.post(url)
                .addHeaders("X-Client-Name", context.getPackageName())
                .setUserAgent(AppUtils.getUserAgent(context))
                .doNotCacheResponse()
                .addStringBody(jsonPost)
                .build().getAsString(new StringRequestListener() {
            // onSuccess fires after every response, even an empty or unparseable one, so it means
            // the request completed, not that cookies were saved. Cookies are stored only when
            // both tiktokCookies and musicallyCookies are present, so a partial reply leaves the
            // saved ones unchanged.
            @Override
            public void onResponse(String response) {
                try {
                    if (response != null && !response.isEmpty()) {
                        Cookies cookies = gson.fromJson(response, Cookies.class);
                        if (cookies != null && cookies.tiktokCookies != null && cookies.musicallyCookies != null) {
                            settingsStore.saveCookies(cookies);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requestCallback.onSuccess();
            }

            @Override
            public void onError(ANError anError) {
                // Network and HTTP failures skip saving and go straight to onError.
                requestCallback.onError();
            }
        });
    }

    /**
     * With no description, the text view is left untouched and onNoDescription is called instead.
     * Each non-null textExtra entry becomes a bold clickable span over [start, end). For desc "hi
     * #fun", an entry with start 3 and end 7 makes "#fun" tappable, and a tap passes that entry to
     * onTagClick.
     */
    public static void setDescriptionWithLinks(AwemeList awemeList, TextView textView, TextLinkListener textLinkListener) {
        if (awemeList.desc != null && !awemeList.desc.isEmpty()) {
            if (awemeList.textExtra != null && awemeList.textExtra.size() > 0) {
                SpannableString spannableDesc = new SpannableString(awemeList.desc);
                for (TextExtra linkData : awemeList.textExtra) {
                    if (linkData != null) {
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                textLinkListener.onTagClick(linkData);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setTypeface(Typeface.DEFAULT_BOLD);
                            }
                        };
                        // Offsets outside desc make setSpan throw; only that span is skipped, and
                        // the other spans are still applied.
                        try {
                            spannableDesc.setSpan(clickableSpan, linkData.start, linkData.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
                textView.setText(spannableDesc);
                // A ClickableSpan gets taps only when the view uses LinkMovementMethod; the
                // plain-text branch below sets none.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                textView.setText(awemeList.desc);
            }
        } else {
            textLinkListener.onNoDescription();
        }
    }

    /**
     * The request carries the device's user agent and cookie string. Every failure path calls
     * onResult(null): an HTTP error, an empty body, bad JSON, or a reply without awemeList or
     * video. So a non-null result always has a non-null video.
     */
    public static void fetchVideoDetail(Device device, String awemeId, VideoDetailCallback videoDetailCallback) {
        AndroidNetworking.get(Endpoints.buildUrl(device, "/aweme/v1/aweme/detail/?aweme_id=" + awemeId))
                .setUserAgent(device.ua)
                .addHeaders("Cookie", device.cookies)
                .doNotCacheResponse().build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError error) {
                error.printStackTrace();
                videoDetailCallback.onResult(null);
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (response == null || response.isEmpty()) {
                        videoDetailCallback.onResult(null);
                        return;
                    }
                    Gson gson = new Gson();
                    SingleVideo singleVideo = gson.fromJson(response, SingleVideo.class);
                    if (singleVideo == null) {
                        videoDetailCallback.onResult(null);
                        return;
                    }
                    if (singleVideo.awemeList == null) {
                        videoDetailCallback.onResult(null);
                        return;
                    }
                    if (singleVideo.awemeList.video == null) {
                        videoDetailCallback.onResult(null);
                        return;
                    }
                    videoDetailCallback.onResult(singleVideo.awemeList);
                } catch (Exception e) {
                    e.printStackTrace();
                    videoDetailCallback.onResult(null);
                }
            }
        });
    }

    public static String getCoverUrl(AwemeList awemeList) {
        // A cover that exists but has an empty urlList still blocks the fallback, giving ""; a
        // null video also gives "".
        String coverUrl = "";
        if (awemeList.video != null) {
            // the origin cover is only used when there is no cover at all
            if (awemeList.video.cover != null) {
                if (awemeList.video.cover.urlList.size() > 0) {
                    coverUrl = awemeList.video.cover.urlList.get(0);
                }
            } else if (awemeList.video.originCover != null && awemeList.video.originCover.urlList.size() > 0) {
                coverUrl = awemeList.video.originCover.urlList.get(0);
            }
        }
        return coverUrl;
    }

    /**
     * Takes the first non-empty of nickname, uniqueId, shortId and uid. If all are missing the
     * result is a single space, so it is never null or empty.
     */
    public static String getUserDisplayName(User user) {
        String userDisplayName = null;
        if (user.nickname != null && !user.nickname.isEmpty()) {
            userDisplayName = user.nickname;
        }
        if (userDisplayName == null && user.uniqueId != null && !user.uniqueId.isEmpty()) {
            userDisplayName = user.uniqueId;
        }
        if (userDisplayName == null && user.shortId != null && !user.shortId.isEmpty()) {
            userDisplayName = user.shortId;
        }
        if (userDisplayName == null && user.uid != null && !user.uid.isEmpty()) {
            userDisplayName = user.uid;
        }
        if (userDisplayName == null) {
            userDisplayName = " ";
        }
        return userDisplayName;
    }

    /**
     * The reverse of pickNonAwemeUrl: the first entry containing "/aweme/", or null when there is
     * none.
     */
    public static String pickAwemeUrl(List<String> list) {
        String awemeUrl;
        for (Iterator<String> iterator = list.iterator(); ; ) {
            if (iterator.hasNext()) {
                awemeUrl = iterator.next();
                if (awemeUrl.contains("/aweme/")) {
                    break;
                }
            } else {
                awemeUrl = null;
                break;
            }
        }
        return awemeUrl;
    }

    /**
     * Each "/large/" in the cover URL becomes "/medium/", so ".../large/abc.jpg" becomes
     * ".../medium/abc.jpg". Counts go through AppUtils.formatCount, so 1234 comments show as "1K".
     * Without statistics, countMsg and countLike are not set here.
     */
    public static SortVideoInfo toSortVideoInfo(AwemeList awemeList) {
        SortVideoInfo sortVideoInfo = new SortVideoInfo();
        sortVideoInfo.title = getVideoTitle(awemeList);
        sortVideoInfo.thumbUrl = getCoverUrl(awemeList);
        if (sortVideoInfo.thumbUrl != null && !sortVideoInfo.thumbUrl.isEmpty()) {
            sortVideoInfo.thumbUrl = sortVideoInfo.thumbUrl.replace("/large/", "/medium/");
        }
        if (awemeList.statistics != null) {
            sortVideoInfo.countMsg = AppUtils.formatCount(awemeList.statistics.commentCount);
            sortVideoInfo.countLike = AppUtils.formatCount(awemeList.statistics.diggCount);
        }
        return sortVideoInfo;
    }

    /**
     * Takes the first "/aweme/" entry and rewrites every watermark=1 to watermark=0, e.g.
     * "a/aweme/play?watermark=1" becomes "a/aweme/play?watermark=0". An entry without that
     * parameter comes back unchanged, and null means no entry had "/aweme/".
     */
    public static String pickWatermarkFreeUrl(List<String> list) {
        for (String s : list) {
            if (s.contains("/aweme/")) {
                return s.replace("watermark=1", "watermark=0");
            }
        }
        return null;
    }

    /**
     * Orders entries by bitRate, highest first; each entry comes out once. The sort is stable, so
     * entries with equal bitRate keep their input order. For example, [500 A, 800 B, 500 C] gives
     * [B, A, C].
     */
    public static List<BitRate> sortByBitRate(List<BitRate> bitRateList) {
        // Copying first leaves the caller's list in its original order. Integer.compare with
        // swapped arguments gives descending order without the overflow a subtraction could hit.
        final List<BitRate> newBitRateList = new ArrayList<>(bitRateList);
        Collections.sort(newBitRateList, (first, second) -> Integer.compare(second.bitRate, first.bitRate));
        return newBitRateList;
    }

    /**
     * fetchCookies calls onSuccess after any response and onError only when the request itself
     * fails.
     */
    public interface RequestCallback {

        void onSuccess();
        void onError();

    }

    /**
     * onTagClick receives the TextExtra behind the tapped span; onNoDescription is called instead
     * of setting any text when desc is null or empty.
     */
    public interface TextLinkListener {

        void onTagClick(TextExtra tag);
        void onNoDescription();

    }

    /**
     * video is null on every failure; otherwise it is an AwemeList whose video field is set.
     */
    public interface VideoDetailCallback {

        void onResult(AwemeList video);

    }

}
