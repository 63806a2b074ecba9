/*
 * One page of music search results, with status and paging fields.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchMusic {

    @Expose
    @SerializedName("music")
    public List<Music> music = null;
    @Expose
    @SerializedName("status_code")
    public Integer statusCode;
    /**
     * has_more is read as a Boolean here, unlike the Integer used by SearchHashTag and SearchUser.
     */
    @Expose
    @SerializedName("has_more")
    public Boolean hasMore;
    @Expose
    @SerializedName("cursor")
    public Integer cursor;

}
