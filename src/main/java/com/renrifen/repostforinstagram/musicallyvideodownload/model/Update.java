/*
 * Gson target with a url string and a msg string.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Update {

    @Expose
    @SerializedName("url")
    public String url;
    @Expose
    @SerializedName("msg")
    public String msg;

}
