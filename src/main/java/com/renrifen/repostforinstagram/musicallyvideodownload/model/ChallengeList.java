/*
 * Wrapper for one challenge_list entry, whose only content is the nested challenge_info object.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChallengeList {

    @Expose
    @SerializedName("challenge_info")
    public ChallengeInfo challengeInfo;

}
