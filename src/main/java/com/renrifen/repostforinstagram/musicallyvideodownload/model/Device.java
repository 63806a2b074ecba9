/*
 * Plain holder for one service's host, user agent, parameters and cookies, with no JSON mapping.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.model;

public class Device {

    public String host;
    public String ua;
    public String param;
    public String cookies;

}
