/*
 * Holds the video part of a JSON record that Gson fills in: dimensions, duration, watermark flags,
 * several playback and download addresses, cover images and bit-rate variants. Each field is read
 * from the snake_case key named in its annotation, and @Expose keeps it read when Gson is built to
 * skip unexposed fields.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Video {

    @SerializedName("ratio")
    @Expose
    public String ratio;
    @SerializedName("width")
    @Expose
    public Integer width;
    @SerializedName("height")
    @Expose
    public Integer height;
    @SerializedName("duration")
    @Expose
    public Integer duration;
    @SerializedName("has_watermark")
    @Expose
    public Boolean hasWatermark;
    @SerializedName("download_addr")
    @Expose
    public PlayAddr downloadAddr;
    @SerializedName("play_addr")
    @Expose
    public PlayAddr playAddr;
    @SerializedName("play_addr_h264")
    @Expose
    public PlayAddr playAddrH264;
    @SerializedName("dynamic_cover")
    @Expose
    public DynamicCover dynamicCover;
    @SerializedName("origin_cover")
    @Expose
    public OriginCover originCover;
    @SerializedName("cover")
    @Expose
    public Cover cover;
    @SerializedName("is_h265")
    @Expose
    public Integer isH265;
    /**
     * Starts as null and stays null when the JSON has no bit_rate key; Gson does not put an empty
     * list here.
     */
    @SerializedName("bit_rate")
    @Expose
    public List<BitRate> bitRate = null;
    @SerializedName("has_download_suffix_logo_addr")
    @Expose
    public Boolean hasDownloadSuffixLogoAddr;
    @SerializedName("download_suffix_logo_addr")
    @Expose
    public PlayAddr downloadSuffixLogoAddr;

}
