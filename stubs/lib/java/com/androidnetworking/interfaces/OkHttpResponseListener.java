/*
 * Stand-in for Fast Android Networking's OkHttpResponseListener: receives the OkHttp Response
 * itself, whatever its status code.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

public interface OkHttpResponseListener {

    void onResponse(Response response);

    void onError(ANError anError);
}
