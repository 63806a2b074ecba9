/*
 * One page of videos: aweme_list holds AwemeList records, alongside status and cursor fields for
 * paging.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TiktokList {

    @Expose
    @SerializedName("aweme_list")
    public List<AwemeList> awemeList = null;
    /**
     * Cursors are Long here, unlike the Integer cursors of the search responses.
     */
    @Expose
    @SerializedName("min_cursor")
    public Long minCursor;
    /**
     * hasMore is an Integer flag, not a Boolean.
     */
    @Expose
    @SerializedName("has_more")
    public Integer hasMore;
    @Expose
    @SerializedName("cursor")
    public Long cursor;
    @Expose
    @SerializedName("refresh_clear")
    public Integer refreshClear;
    @Expose
    @SerializedName("status_code")
    public Integer statusCode;
    @Expose
    @SerializedName("max_cursor")
    public Long maxCursor;

}
