/*
 * Gson target carrying two cookie strings, one under tiktok_cookies and one under
 * musically_cookies.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cookies {

    @Expose
    @SerializedName("tiktok_cookies")
    public String tiktokCookies;
    @Expose
    @SerializedName("musically_cookies")
    public String musicallyCookies;

}
