/*
 * Gson target for the original cover image, holding only its list of URLs.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OriginCover {

    /**
     * Null when url_list is absent from the JSON.
     */
    @Expose
    @SerializedName("url_list")
    public List<String> urlList = null;

}
