/*
 * Gson target for Music's play_url: a uri plus its list of URLs.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlayUrl {

    @Expose
    @SerializedName("uri")
    public String uri;
    /**
     * Null when url_list is absent.
     */
    @Expose
    @SerializedName("url_list")
    public List<String> urlList = null;

}
