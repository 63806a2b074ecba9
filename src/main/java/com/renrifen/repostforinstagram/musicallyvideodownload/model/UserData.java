/*
 * Plain holder of display fields for one user: avatar, title, uid, location and short_id.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

public class UserData {

    public String avatar;
    public String title;
    public String uid;
    public String location;
    public String short_id;

}
