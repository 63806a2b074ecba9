/*
 * Gson target for a video download address: uri, url_key and a list of candidate URLs.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DownloadAddr {

    @Expose
    @SerializedName("uri")
    public String uri;
    @Expose
    @SerializedName("url_key")
    public String urlKey;
    /**
     * Null when url_list is missing from the JSON.
     */
    @Expose
    @SerializedName("url_list")
    public List<String> urlList = null;

}
