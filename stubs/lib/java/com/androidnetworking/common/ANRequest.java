/*
 * Stand-in for Fast Android Networking's ANRequest and its GET, HEAD and POST builders: only the
 * members the app calls. Requests go through OkHttp on its background threads, and every result
 * is handed to the listener on the main thread.
 */
package com.androidnetworking.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {
    private static final OkHttpClient DEFAULT_CLIENT = new OkHttpClient();
    private static final MediaType STRING_BODY_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");

    private final String method;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private OkHttpClient okHttpClient = DEFAULT_CLIENT;
    private boolean noCache;
    private String stringBody;

    private ANRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    /**
     * Delivers the body text of a 2xx response; any other status is an error.
     */
    public void getAsString(final StringRequestListener listener) {
        send(listener::onError, response -> {
            try (ResponseBody body = response.body()) {
                checkSuccessful(response);
                final String text = body.string();
                return () -> listener.onResponse(text);
            }
        });
    }

    /**
     * Delivers the response whatever its status (a redirect too); the listener owns and closes it.
     */
    public void getAsOkHttpResponse(final OkHttpResponseListener listener) {
        send(listener::onError, response -> () -> listener.onResponse(response));
    }

    /**
     * Delivers the body of a 2xx response decoded as a Bitmap; an undecodable body is an error.
     */
    public void getAsBitmap(final BitmapRequestListener listener) {
        send(listener::onError, response -> {
            try (ResponseBody body = response.body()) {
                checkSuccessful(response);
                final Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
                if (bitmap == null) {
                    throw new IOException("Response body is not an image: " + url);
                }
                return () -> listener.onResponse(bitmap);
            }
        });
    }

    /**
     * Any status outside 2xx is refused here. Fast Android Networking treats only codes of 400 and
     * up as errors and gives that ANError the response's status code and body; here the listener
     * gets an ANError built from this IOException.
     */
    private static void checkSuccessful(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " for " + response.request().url());
        }
    }

    /**
     * Enqueues the call. The reader runs on OkHttp's thread and returns what to run on the main
     * thread; a failed call, a malformed request or a reader's IOException goes to onError there.
     */
    private void send(final Consumer<ANError> onError, final ResponseReader reader) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        Call call;
        try {
            call = okHttpClient.newCall(toOkHttpRequest());
        } catch (RuntimeException e) {
            mainThread.post(() -> onError.accept(new ANError(e)));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainThread.post(() -> onError.accept(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    mainThread.post(reader.read(response));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    private Request toOkHttpRequest() {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        if (noCache) {
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        RequestBody body = stringBody == null ? null : RequestBody.create(STRING_BODY_TYPE, stringBody);
        return builder.method(method, body).build();
    }

    /** A header with a null value is left out. */
    private void putHeader(String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
    }

    private interface ResponseReader {
        Runnable read(Response response) throws IOException;
    }

    public static class GetRequestBuilder {
        final ANRequest request;

        public GetRequestBuilder(String url) {
            this(url, "GET");
        }

        private GetRequestBuilder(String url, String method) {
            this.request = new ANRequest(method, url);
        }

        public GetRequestBuilder setUserAgent(String userAgent) {
            request.putHeader("User-Agent", userAgent);
            return this;
        }

        public GetRequestBuilder addHeaders(String key, String value) {
            request.putHeader(key, value);
            return this;
        }

        /** Sends this request through the given client instead of the shared one. */
        public GetRequestBuilder setOkHttpClient(OkHttpClient okHttpClient) {
            request.okHttpClient = okHttpClient;
            return this;
        }

        /**
         * Sets FORCE_NETWORK, a no-cache request, whereas the library's doNotCacheResponse sets a
         * no-store CacheControl. With DEFAULT_CLIENT, which has no cache, the two behave alike;
         * the PostRequestBuilder method does the same.
         */
        public GetRequestBuilder doNotCacheResponse() {
            request.noCache = true;
            return this;
        }

        public ANRequest build() {
            return request;
        }
    }

    public static class HeadRequestBuilder extends GetRequestBuilder {

        public HeadRequestBuilder(String url) {
            super(url, "HEAD");
        }
    }

    public static class PostRequestBuilder {
        final ANRequest request;

        public PostRequestBuilder(String url) {
            this.request = new ANRequest("POST", url);
        }

        public PostRequestBuilder setUserAgent(String userAgent) {
            request.putHeader("User-Agent", userAgent);
            return this;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            request.putHeader(key, value);
            return this;
        }

        public PostRequestBuilder doNotCacheResponse() {
            request.noCache = true;
            return this;
        }

        /** The body is sent as "text/x-markdown; charset=utf-8". */
        public PostRequestBuilder addStringBody(String body) {
            request.stringBody = body;
            return this;
        }

        public ANRequest build() {
            return request;
        }
    }
}
