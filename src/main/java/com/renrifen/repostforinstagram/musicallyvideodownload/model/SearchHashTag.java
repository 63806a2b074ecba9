/*
 * Page of hashtag search results: a challenge_list of wrapped ChallengeInfo objects plus status
 * and paging fields.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchHashTag {

    @Expose
    @SerializedName("challenge_list")
    public List<ChallengeList> challengeList = null;
    @Expose
    @SerializedName("status_code")
    public Integer statusCode;
    /**
     * hasMore is an Integer here but a Boolean in SearchMusic, following each response's JSON
     * type; a mismatch makes Gson fail.
     */
    @Expose
    @SerializedName("has_more")
    public Integer hasMore;
    @Expose
    @SerializedName("is_match")
    public Boolean isMatch;
    @Expose
    @SerializedName("cursor")
    public Integer cursor;

}
