/*
 * One user_list entry of SearchUser; Gson maps its user_info key to a User.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserList {

    @Expose
    @SerializedName("user_info")
    public User user;

}
