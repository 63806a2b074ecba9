/*
 * Challenge details returned by hashtag search, reached through SearchHashTag.challengeList and
 * then ChallengeList.challengeInfo; it carries view_count in addition to the fields ChaList has.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChallengeInfo {

    @Expose
    @SerializedName("cid")
    public String cid;
    @Expose
    @SerializedName("cha_name")
    public String chaName;
    @Expose
    @SerializedName("desc")
    public String desc;
    @Expose
    @SerializedName("schema")
    public String schema;
    @Expose
    @SerializedName("type")
    public Integer type;
    @Expose
    @SerializedName("sub_type")
    public Integer subType;
    @Expose
    @SerializedName("user_count")
    public Integer userCount = 0;
    @Expose
    @SerializedName("view_count")
    public Integer viewCount;
    @Expose
    @SerializedName("author")
    public Author author;

}
