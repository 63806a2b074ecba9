/*
 * Display strings for a video; counts are strings starting at "0" and the text fields start empty.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

public class SortVideoInfo {

    public String thumbUrl = "";
    public String title = "";
    public String countLike = "0";
    public String countMsg = "0";

}
