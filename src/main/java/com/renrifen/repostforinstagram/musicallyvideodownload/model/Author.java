/*
 * Holds the author block of a video or challenge record, filled by Gson from JSON using the
 * snake_case key named in each @SerializedName.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Author {

    @Expose
    @SerializedName("avatar_thumb")
    public AvatarThumb avatarThumb;
    @Expose
    @SerializedName("avatar_medium")
    public AvatarMedium avatarMedium;
    @Expose
    @SerializedName("nickname")
    public String nickname;
    /**
     * Starts at 0, so a response with no gender key reads 0 rather than null.
     */
    @Expose
    @SerializedName("gender")
    public Integer gender = 0;
    @Expose
    @SerializedName("signature")
    public String signature;
    @Expose
    @SerializedName("birthday")
    public String birthday;
    @Expose
    @SerializedName("uid")
    public String uid;
    @Expose
    @SerializedName("short_id")
    public String shortId;
    @Expose
    @SerializedName("unique_id")
    public String uniqueId;
    @Expose
    @SerializedName("region")
    public String region;
    @Expose
    @SerializedName("location")
    public String location;

}
