/*
 * Gson target for an animated cover, holding only its list of URLs.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DynamicCover {

    /**
     * Null when url_list is absent from the JSON.
     */
    @Expose
    @SerializedName("url_list")
    public List<String> urlList = null;

}
