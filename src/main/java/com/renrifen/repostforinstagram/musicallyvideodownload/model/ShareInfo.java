/*
 * Share texts and links nested under share_info in both AwemeList and User. All seven fields are
 * strings copied from the JSON as sent.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShareInfo {

    @Expose
    @SerializedName("share_url")
    public String shareUrl;
    @Expose
    @SerializedName("share_link_desc")
    public String shareLinkDesc;
    @Expose
    @SerializedName("share_title")
    public String shareTitle;
    @Expose
    @SerializedName("share_desc")
    public String shareDesc;
    @Expose
    @SerializedName("share_signature_desc")
    public String shareSignatureDesc;
    @Expose
    @SerializedName("share_quote")
    public String shareQuote;
    @Expose
    @SerializedName("share_signature_url")
    public String shareSignatureUrl;

}
