/*
 * Screen that takes a typed or pasted link and routes it: a video link is resolved to its details
 * through VideoUtils and opened in ViewVideo, a user link opens ViewUser, and anything else is
 * treated as a short link. For a short link, one HEAD request reads the Location header, and that
 * target goes through the same matching. submitUrl is the entry point for both the submit button
 * and the keyboard Go action, and it pulls a link out of free text when the input does not start
 * with "http". The loading spinner is shown before each network call and hidden again in the
 * callback that ends it.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.activity;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.gson.Gson;
import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.AwemeList;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Device;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Init;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AppUtils;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Core;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.SpinnerHelper;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.VideoUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class AddUrl extends BaseActivity {

    private Gson gson;
    private Init init;
    private EditText urlField;
    /**
     * Saved device profile, read from Init's config; its ua is sent as the User-Agent of the
     * redirect probe and it is passed to every video detail fetch.
     */
    private Device device;
    private SpinnerHelper loading;

    /**
     * Returning true consumes only the Go action; every other editor action falls through to the
     * default handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            submitUrl();
            return true;
        }
        return false;
    }

    /**
     * Returns the text of the primary clip's first item only when the clip is declared plain text;
     * a missing service, clip, description or item gives null, which onPasteClick treats as
     * nothing to paste.
     */
    private String readClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard == null) return null;
        if (!clipboard.hasPrimaryClip()) return null;
        if (clipboard.getPrimaryClipDescription() == null) return null;
        if (!clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
            return null;
        if (clipboard.getPrimaryClip() == null) return null;
        ClipData.Item clipItem = clipboard.getPrimaryClip().getItemAt(0);
        if (clipItem == null) return null;
        return clipItem.getText().toString();
    }

    /**
     * Looks only at the parsed host, so the path and query may hold anything; a string without a
     * scheme has no host and gives false, as does any parse exception.
     */
    private boolean isTikTokUrl(String urlString) {
        boolean isTiktokUrl = false;
        try {
            Uri uri = Uri.parse(urlString);
            if (uri == null) return false;
            String host = uri.getHost();
            if (host == null) return false;
            // Substring test, so any host containing either marker passes, including subdomains.
            if (host.contains("tiktok") || host.contains("musical.ly")) {
                isTiktokUrl = true;
            }
        } catch (Exception ignored) {
        }
        return isTiktokUrl;
    }

    /**
     * Tries the video patterns first, then the user patterns, then falls back to a redirect
     * lookup; fromRedirect limits that fallback to one hop, so a Location that still matches
     * nothing ends with the invalid-link toast instead of another request.
     */
    private void handleUrl(String urlText, boolean fromRedirect) {

        // Find video id from url

        List<Pattern> videoPatterns = new ArrayList<>();
        // Order matters: the slash-terminated forms come first, and the later forms catch an id at
        // the end of the URL, stopping at '?' or '#'. Example: ".../video/123?lang=x" has no slash
        // after the id and no "/v/", so only the third pattern matches, yielding 123.
        videoPatterns.add(Pattern.compile("/video/(.+?)/"));
        videoPatterns.add(Pattern.compile("/v/(.+?).html"));
        videoPatterns.add(Pattern.compile("/video/([^/?#]+)"));
        videoPatterns.add(Pattern.compile("/v/([^/?#]+)"));

        String awemeId = null;

        Iterator<Pattern> videoIterator = videoPatterns.iterator();
        while (videoIterator.hasNext()) {
            Matcher m = videoIterator.next().matcher(urlText);
            if (m.find()) {
                try {
                    awemeId = m.group(1);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    // A failed group lookup moves on to the next pattern instead of giving up on
                    // video links.
                    continue;
                }
                break;
            }
        }

        // An empty capture counts as no match; on a match the spinner stays up until openVideo
        // hides it.
        if (awemeId != null && !awemeId.isEmpty()) {
            loading.show();
            VideoUtils.fetchVideoDetail(device, awemeId, this::openVideo);
            return;
        }

        // Find userId from url

        List<Pattern> userPatterns = new ArrayList<>();
        // Same ordering as the video patterns: slash-terminated forms first, then forms that end
        // at '?', '#' or the end of the text.
        userPatterns.add(Pattern.compile("/usr/(.+?)/"));
        userPatterns.add(Pattern.compile("/user/(.+?)/"));
        userPatterns.add(Pattern.compile("/usr/([^/?#]+)"));
        userPatterns.add(Pattern.compile("/user/([^/?#]+)"));

        String uid = null;

        Iterator<Pattern> userIterator = userPatterns.iterator();
        while (userIterator.hasNext()) {
            Matcher m = userIterator.next().matcher(urlText);
            if (m.find()) {
                try {
                    uid = m.group(1);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    continue;
                }
                break;
            }
        }

        if (uid != null && !uid.isEmpty()) {
            // The captured path segment is passed to ViewUser as it stands, with no decoding.
            Intent intentUser = new Intent(init.context, ViewUser.class);
            intentUser.putExtra("uid", uid);
            startActivity(intentUser);
            AppUtils.applyEnterAnimation(init.activity);
            return;
        }

        // Short links are followed once to their redirect target
        if (fromRedirect) {
            AppUtils.showToast(this, init.resources.getString(R.string.add_url_invalid));
        } else {
            resolveRedirect(urlText);
        }
    }

    /**
     * Sends a HEAD request with redirects turned off so the 3xx response itself arrives and its
     * Location header can be read; with redirects followed, OkHttp would hand back the final
     * response and the header would be gone.
     */
    private void resolveRedirect(String urlString) {
        loading.show();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.followRedirects(false);
        OkHttpClient client = builder.build();

        AndroidNetworking.head(urlString)
                .setUserAgent(device.ua)
                .setOkHttpClient(client)
                .doNotCacheResponse().build().getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onResponse(final Response response) {
                loading.hide();
                // Stays true unless a non-empty Location is handed to handleUrl, so a missing
                // header or a thrown exception both end in the invalid-link toast.
                boolean notFound = true;

                try {
                    if (response != null) {
                        Headers headers = response.headers();
                        if (headers != null) {
                            String location = headers.get("Location");
                            if (location != null && !location.isEmpty()) {
                                notFound = false;
                                handleUrl(location, true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (notFound) {
                    AppUtils.showToast(init.context, init.resources.getString(R.string.add_url_invalid));
                }
            }

            @Override
            public void onError(ANError anError) {
                loading.hide();
                AppUtils.showToast(init.context, init.resources.getString(R.string.add_url_invalid));
            }
        });
    }

    /**
     * Callback of VideoUtils.fetchVideoDetail; a null result means the video is gone and shows the
     * removed message, otherwise the detail goes to ViewVideo as Gson JSON under the AwemeList
     * key.
     */
    private void openVideo(AwemeList awemeList) {
        loading.hide();

        if (awemeList != null) {
            Intent intentPlayer = new Intent(init.context, ViewVideo.class);
            intentPlayer.putExtra("AwemeList", gson.toJson(awemeList));
            startActivity(intentPlayer);
            AppUtils.applyEnterAnimation(init.activity);
        } else {
            AppUtils.showToast(init.context, init.resources.getString(R.string.video_removed));
        }
    }

    /**
     * With no network it returns without a toast of its own; an empty field, an http link whose
     * host fails isTikTokUrl, text with no embedded link, or a found link that fails the check all
     * reach the invalid-link toast.
     */
    private void submitUrl() {
        AppUtils.hideKeyboard(this, urlField);
        if (!AppUtils.isNetworkAvailable(this)) return;

        String urlString = urlField.getText().toString();
        if (urlString.isEmpty()) {
            AppUtils.showToast(this, init.resources.getString(R.string.add_url_invalid));
            return;
        }

        if (urlString.startsWith("http")) {
            if (isTikTokUrl(urlString)) {
                handleUrl(urlString, false);
                return;
            }
        } else {

            Pattern ptn = Pattern.compile("(?:^|[\\W])((ht|f)tp(s?)://|www\\.)"
                            + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+/?)*"                       // host and path chars
                            + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",  // params and file sep
                    Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            Matcher matcher = ptn.matcher(urlString);
            if (matcher.find()) {
                // Using the start of group 1 drops the separator matched by the prefix; the end of
                // the whole match is also where group 1 ends.
                int matchStart = matcher.start(1);
                int matchEnd = matcher.end();

                try {
                    String match = urlString.substring(matchStart, matchEnd);
                    if (isTikTokUrl(match)) {
                        handleUrl(match, false);
                        return;
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    AppUtils.showToast(this, init.resources.getString(R.string.add_url_invalid));
                    return;
                }
            }
        }

        AppUtils.showToast(this, init.resources.getString(R.string.add_url_invalid));
    }

    /**
     * When the interstitial is shown the tap is used up by it and nothing is submitted, so the
     * user has to tap again.
     */
    private void onSubmitClick(View view) {
        if (adController.showInterstitial()) return;
        submitUrl();
    }

    /**
     * The field is cleared whether or not the interstitial appears, unlike submit.
     */
    private void onClearClick(View view) {
        adController.showInterstitial();
        urlField.setText("");
    }

    /**
     * Only clipboard text whose host passes isTikTokUrl replaces the field; anything else leaves
     * the current text alone and shows no message.
     */
    private void onPasteClick(View view) {
        adController.showInterstitial();
        String clipboardText = readClipboard();
        if (clipboardText != null && isTikTokUrl(clipboardText)) {
            urlField.setText(clipboardText);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * If an interstitial is shown, this back press is consumed and the screen stays; a later press
     * with no ad finishes the screen with the exit animation.
     */
    @Override
    public void onBackPressed() {
        if (!adController.showInterstitial()) {
            finish();
            AppUtils.applyExitAnimation(AddUrl.this);
        }
    }

    /**
     * Views are looked up before the Core.app check, but the banner, the interstitial and every
     * listener are set only after it passes; on failure the app restarts and this screen gets no
     * handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_url);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Must come before device, which is read from its config.
        init = new Init(this);

        device = init.config.getSavedDevice();
        gson = new Gson();

        ImageView loadingView = findViewById(R.id.loading);
        loading = new SpinnerHelper(loadingView);

        LinearLayout adView = findViewById(R.id.adView);

        urlField = findViewById(R.id.editText);
        ImageView paste = findViewById(R.id.paste);
        ImageView clear = findViewById(R.id.clear);
        AppCompatButton submit = findViewById(R.id.submit);

        if (!Core.app(this)) {
            AppUtils.restartApp(this);
            return;
        }

        adController.addAdaptiveBanner(adView);
        adController.loadInterstitial();

        paste.setOnClickListener(this::onPasteClick);
        clear.setOnClickListener(this::onClearClick);
        submit.setOnClickListener(this::onSubmitClick);
        urlField.setOnEditorActionListener(this::onEditorAction);
    }
}
