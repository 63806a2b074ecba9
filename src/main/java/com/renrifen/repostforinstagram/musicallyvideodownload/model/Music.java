/*
 * Soundtrack metadata read by Gson, used both inside AwemeList.music and as the elements of
 * SearchMusic.music.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Music {

    @Expose
    @SerializedName("id_str")
    public String idStr;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("play_url")
    public PlayUrl playUrl;
    @Expose
    @SerializedName("cover_thumb")
    public CoverThumb coverThumb;
    @Expose
    @SerializedName("user_count")
    public Integer userCount;
    /**
     * Here author is a plain string, unlike the Author objects in AwemeList and ChaList.
     */
    @Expose
    @SerializedName("author")
    public String author;
    @Expose
    @SerializedName("status")
    public Integer status;
    /**
     * Boolean flags such as redirect and authorDeleted stay null when their key is absent.
     */
    @Expose
    @SerializedName("redirect")
    public Boolean redirect;
    @Expose
    @SerializedName("owner_id")
    public String ownerId;
    @Expose
    @SerializedName("owner_handle")
    public String ownerHandle;
    @Expose
    @SerializedName("owner_nickname")
    public String ownerNickname;
    @Expose
    @SerializedName("author_deleted")
    public Boolean authorDeleted;

}
