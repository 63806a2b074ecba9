/*
 * Progress snapshot for one download.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

public class DlProgress {

    /**
     * Counters and msg start at zero and empty so they read cleanly before any update; dlid and
     * state start null.
     */
    public Long downloaded = 0L;
    public int percent = 0;
    public int action = 0;
    public String msg = "";
    public Long size = 0L;
    public String dlid;
    public String state;

}
