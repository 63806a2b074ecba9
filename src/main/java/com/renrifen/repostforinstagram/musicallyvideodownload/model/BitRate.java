/*
 * One encoding variant of a video, pairing quality and bitrate figures with the PlayAddr that
 * streams it.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BitRate {

    @Expose
    @SerializedName("gear_name")
    public String gearName;
    @Expose
    @SerializedName("quality_type")
    public Integer qualityType;
    @Expose
    @SerializedName("bit_rate")
    public Integer bitRate;
    /**
     * Kept as the Integer flag the JSON sends, not converted to a Boolean.
     */
    @Expose
    @SerializedName("is_h265")
    public Integer isH265;
    @Expose
    @SerializedName("play_addr")
    public PlayAddr playAddr;

}
