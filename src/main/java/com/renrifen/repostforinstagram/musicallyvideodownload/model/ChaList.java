/*
 * A hashtag challenge attached to a video, read by Gson from AwemeList's cha_list array, with its
 * own nested Author.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChaList {

    @Expose
    @SerializedName("cid")
    public String cid;
    @Expose
    @SerializedName("cha_name")
    public String chaName;
    @Expose
    @SerializedName("type")
    public Integer type;
    @Expose
    @SerializedName("desc")
    public String desc;
    @Expose
    @SerializedName("schema")
    public String schema;
    @Expose
    @SerializedName("sub_type")
    public Integer subType;
    @Expose
    @SerializedName("is_challenge")
    public Integer isChallenge;
    /**
     * No default here, unlike ChallengeInfo.userCount, so a missing user_count gives null.
     */
    @Expose
    @SerializedName("user_count")
    public Integer userCount;
    @Expose
    @SerializedName("author")
    public Author author;

}
