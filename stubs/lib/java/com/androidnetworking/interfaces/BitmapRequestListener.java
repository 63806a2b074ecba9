/*
 * Stand-in for Fast Android Networking's BitmapRequestListener: receives a response body decoded
 * as a Bitmap.
 */
package com.androidnetworking.interfaces;

import android.graphics.Bitmap;

import com.androidnetworking.error.ANError;

public interface BitmapRequestListener {

    void onResponse(Bitmap response);

    void onError(ANError anError);
}
