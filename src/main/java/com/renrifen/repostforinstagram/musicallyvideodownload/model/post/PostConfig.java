/*
 * Plain public holder for a signature, time, source and integer client version.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model.post;

public class PostConfig {
    public String signature;
    public String time;
    public String source;
    public int client_version;
}
