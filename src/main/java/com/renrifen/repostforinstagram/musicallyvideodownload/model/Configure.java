/*
 * Remote settings read by Gson: a host, user agent, parameter string and cookie string for each of
 * two services, plus flags, three random_ integers and ad unit ids. Each host/ua/param/cookies
 * group has the same shape as the four fields of Device.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Configure {

    /**
     * Non-static inner class for the facebook object; only its banner_id is read.
     */
    public class Facebook {

        @Expose
        @SerializedName("banner_id")
        public String bannerId;

    }

    /**
     * Ad unit ids read from the admob object: app, banner and interstitial.
     */
    public class Admob {

        @Expose
        @SerializedName("app_id")
        public String appId;
        @Expose
        @SerializedName("banner_id")
        public String bannerId;
        @Expose
        @SerializedName("interstitial_id")
        public String interstitialId;

    }

    @Expose
    @SerializedName("tiktok_host")
    public String tiktokHost;
    @Expose
    @SerializedName("tiktok_ua")
    public String tiktokUa;
    @Expose
    @SerializedName("tiktok_param")
    public String tiktokParam;
    /**
     * The _no_login variants are separate strings beside the plain param fields; nothing in this
     * class picks between them.
     */
    @Expose
    @SerializedName("tiktok_param_no_login")
    public String tiktokParamNoLogin;
    @Expose
    @SerializedName("tiktok_cookies_no_login")
    public String tiktokCookiesNoLogin;
    @Expose
    @SerializedName("musically_host")
    public String musicallyHost;
    @Expose
    @SerializedName("musically_ua")
    public String musicallyUa;
    @Expose
    @SerializedName("musically_param")
    public String musicallyParam;
    @Expose
    @SerializedName("musically_param_no_login")
    public String musicallyParamNoLogin;
    @Expose
    @SerializedName("musically_cookies_no_login")
    public String musicallyCookiesNoLogin;
    @Expose
    @SerializedName("ip")
    public String ip;
    /**
     * Wrapper Booleans such as isGhost and mainCookies are null, not false, when their key is
     * missing, so unboxing them unchecked throws.
     */
    @Expose
    @SerializedName("is_ghost")
    public Boolean isGhost;
    /**
     * The three random_ fields are nullable Integers copied from the JSON as sent.
     */
    @Expose
    @SerializedName("random_start")
    public Integer randomStart;
    @Expose
    @SerializedName("random_finish")
    public Integer randomFinish;
    @Expose
    @SerializedName("random_selected")
    public Integer randomSelected;
    @Expose
    @SerializedName("main_cookies")
    public Boolean mainCookies;
    @Expose
    @SerializedName("main_cookies_login")
    public Boolean mainCookiesLogin;
    /**
     * Nested objects stay null when their key is absent, so reading admob.appId needs a null check
     * on admob first.
     */
    @Expose
    @SerializedName("admob")
    public Admob admob;
    @Expose
    @SerializedName("facebook")
    public Facebook facebook;

}
