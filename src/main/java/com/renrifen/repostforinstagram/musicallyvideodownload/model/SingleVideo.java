/*
 * Response for one video: Gson puts aweme_detail into awemeList, reusing the list-element type
 * AwemeList.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SingleVideo {

    @Expose
    @SerializedName("aweme_detail")
    public AwemeList awemeList;
    @Expose
    @SerializedName("status_code")
    public Integer statusCode;

}
