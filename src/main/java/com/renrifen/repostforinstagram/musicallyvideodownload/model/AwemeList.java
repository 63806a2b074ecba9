/*
 * One video record as Gson reads it: ids, caption, timestamps, and nested objects for the video
 * streams, soundtrack, author, hashtags, share texts and counters. The same type serves as each
 * element of TiktokList.awemeList and as the single aweme_detail of SingleVideo, so a change here
 * affects both responses.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AwemeList {

    @Expose
    @SerializedName("aweme_id")
    public String awemeId;
    @Expose
    @SerializedName("desc")
    public String desc;
    /**
     * Wrapper Long, so it is null when create_time is missing; unboxing it unchecked then throws
     * NullPointerException.
     */
    @Expose
    @SerializedName("create_time")
    public Long createTime;
    @Expose
    @SerializedName("author_user_id")
    public Long authorUserId;
    @Expose
    @SerializedName("aweme_type")
    public Integer awemeType;
    @Expose
    @SerializedName("video")
    public Video video;
    @Expose
    @SerializedName("music")
    public Music music;
    @Expose
    @SerializedName("author")
    public Author author;
    @Expose
    @SerializedName("share_url")
    public String shareUrl;
    @Expose
    @SerializedName("region")
    public String region;
    /**
     * Both lists stay null, not empty, when their key is absent.
     */
    @Expose
    @SerializedName("text_extra")
    public List<TextExtra> textExtra = null;
    @Expose
    @SerializedName("cha_list")
    public List<ChaList> chaList = null;
    @Expose
    @SerializedName("share_info")
    public ShareInfo shareInfo;
    @Expose
    @SerializedName("statistics")
    public Statistics statistics;

}
