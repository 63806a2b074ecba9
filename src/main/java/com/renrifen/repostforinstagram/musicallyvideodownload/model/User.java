/*
 * Full user profile read by Gson, reached through UserInfo.user and UserList.user. It holds ids,
 * names, location fields, counters, three avatar sizes, share info and linked social account names
 * and ids.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {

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
    @SerializedName("nickname")
    public String nickname;
    /**
     * Defaults to 0 like Author.gender.
     */
    @Expose
    @SerializedName("gender")
    public Integer gender = 0;
    @Expose
    @SerializedName("location")
    public String location;
    @Expose
    @SerializedName("country")
    public String country;
    @Expose
    @SerializedName("ins_id")
    public String insId;
    @Expose
    @SerializedName("google_account")
    public String googleAccount;
    @Expose
    @SerializedName("signature")
    public String signature;
    @Expose
    @SerializedName("birthday")
    public String birthday;
    /**
     * The five counters start at 0, so a profile missing them reads 0; an explicit JSON null still
     * overwrites the default with null.
     */
    @Expose
    @SerializedName("following_count")
    public Integer followingCount = 0;
    @Expose
    @SerializedName("total_favorited")
    public Integer totalFavorited = 0;
    @Expose
    @SerializedName("favoriting_count")
    public Integer favoritingCount = 0;
    @Expose
    @SerializedName("follower_count")
    public Integer followerCount = 0;
    @Expose
    @SerializedName("aweme_count")
    public Integer awemeCount = 0;
    @Expose
    @SerializedName("city")
    public String city;
    @Expose
    @SerializedName("province")
    public String province;
    /**
     * Avatar objects are null when absent; avatarLarger appears only here and carries a uri
     * besides its URL list.
     */
    @Expose
    @SerializedName("avatar_medium")
    public AvatarMedium avatarMedium;
    @Expose
    @SerializedName("avatar_larger")
    public AvatarLarger avatarLarger;
    @Expose
    @SerializedName("region")
    public String region;
    @Expose
    @SerializedName("avatar_thumb")
    public AvatarThumb avatarThumb;
    /**
     * The same ShareInfo type that AwemeList uses.
     */
    @Expose
    @SerializedName("share_info")
    public ShareInfo shareInfo;
    @Expose
    @SerializedName("twitter_name")
    public String twitterName;
    @Expose
    @SerializedName("twitter_id")
    public String twitterId;
    @Expose
    @SerializedName("youtube_channel_title")
    public String youtubeChannelTitle;
    @Expose
    @SerializedName("youtube_channel_id")
    public String youtubeChannelId;

}
