/*
 * Gson target with the same three keys as PlayAddr: uri, url_list and url_key.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlayAddrH264 {

    @Expose
    @SerializedName("uri")
    public String uri;
    /**
     * Null when url_list is missing from the JSON.
     */
    @Expose
    @SerializedName("url_list")
    public List<String> urlList = null;
    @Expose
    @SerializedName("url_key")
    public String urlKey;

}
