/*
 * Plain record of one download: ids, source and thumbnail URLs, title, status text, file name,
 * save path and size.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

public class DlData {

    public int id;
    public String dlid;
    public String thumbUrl;
    public String url;
    public String title;
    public String msg;
    public String state;
    public String filename;
    public String savePath;
    public String awemeId;
    /**
     * Boxed Long, so size may be null, while isUri and watermark are primitives starting at 0.
     */
    public Long size;
    public int isUri;
    public int watermark;

}
