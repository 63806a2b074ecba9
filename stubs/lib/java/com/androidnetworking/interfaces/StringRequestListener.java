/*
 * Stand-in for Fast Android Networking's StringRequestListener: receives a response body as text.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {

    void onResponse(String response);

    void onError(ANError anError);
}
