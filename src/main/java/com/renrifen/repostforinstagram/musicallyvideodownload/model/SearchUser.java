/*
 * Page of user search results; each user_list entry wraps a User under user_info, alongside
 * status, type and paging fields.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchUser {

    @Expose
    @SerializedName("user_list")
    public List<UserList> userList = null;
    @Expose
    @SerializedName("status_code")
    public Integer statusCode;
    /**
     * Integer flag, as in SearchHashTag and TiktokList.
     */
    @Expose
    @SerializedName("has_more")
    public Integer hasMore;
    @Expose
    @SerializedName("type")
    public Integer type;
    @Expose
    @SerializedName("cursor")
    public Integer cursor;

}
