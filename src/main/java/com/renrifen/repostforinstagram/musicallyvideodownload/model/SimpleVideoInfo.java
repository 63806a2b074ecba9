/*
 * Plain holder for a video's thumbnail, title and aweme id.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

public class SimpleVideoInfo {

    public String thumbnail;
    public String title;
    public String awemeId;

}
