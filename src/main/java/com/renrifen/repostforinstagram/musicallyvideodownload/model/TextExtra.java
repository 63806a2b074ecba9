/*
 * One tagged span of a video caption, read from AwemeList's text_extra array: start and end
 * integers, a type, and hashtag or user ids.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TextExtra {

    @Expose
    @SerializedName("start")
    public Integer start;
    @Expose
    @SerializedName("end")
    public Integer end;
    @Expose
    @SerializedName("type")
    public Integer type;
    @Expose
    @SerializedName("hashtag_name")
    public String hashtagName;
    @Expose
    @SerializedName("hashtag_id")
    public String hashtagId;
    /**
     * atUserType is a String while type is an Integer.
     */
    @Expose
    @SerializedName("at_user_type")
    public String atUserType;
    @Expose
    @SerializedName("user_id")
    public String userId;

}
