/*
 * Points a WebView at the promotion page on the app server and reports back through Callback
 * whenever a load finishes. The WebViewClient installed here replaces any client the WebView
 * already had.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.utility;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Fills a WebView with the app server's promotion page. All work happens in the constructor; the
 * instance keeps no state.
 */
public class PromoteLoader {

    public interface Callback {
        void call();
    }

    /**
     * Loads Endpoints.getPromoteUrl() + "?client=<package>" and calls callback.call() each time
     * a page finishes loading.
     */
    public PromoteLoader(Context context, WebView webView, final Callback callback) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every finished page, including pages reached from links inside the
                // view, so the callback may run more than once.
                callback.call();
            }
        });
        webView.loadUrl(Endpoints.getPromoteUrl() + "?client=" + context.getPackageName());
    }
}
