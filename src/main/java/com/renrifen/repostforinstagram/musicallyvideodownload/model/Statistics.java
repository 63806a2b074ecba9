/*
 * Engagement counters of one video, read from AwemeList's statistics object.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Statistics {

    /**
     * Each count starts at 0, so a missing key reads 0; a value above Integer.MAX_VALUE does not
     * fit these fields.
     */
    @Expose
    @SerializedName("forward_count")
    public Integer forwardCount = 0;
    @Expose
    @SerializedName("digg_count")
    public Integer diggCount = 0;
    @Expose
    @SerializedName("play_count")
    public Integer playCount = 0;
    @Expose
    @SerializedName("comment_count")
    public Integer commentCount = 0;
    @Expose
    @SerializedName("share_count")
    public Integer shareCount = 0;
    @Expose
    @SerializedName("aweme_id")
    public String awemeId;

}
