/*
 * Builds the URLs the app calls: fixed paths on its own server, and video API addresses assembled
 * from a Device. The server base is loaded from a class-path resource the first time the class is
 * used. Any problem there fails class initialization, so every later use of Endpoints fails too.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.utility;

import com.renrifen.repostforinstagram.musicallyvideodownload.model.Device;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Addresses of the app's own server, whose base (with a trailing slash) is the app.server key of
 * the class-path resource server.properties, read once. Video API addresses come from the
 * device the stored config describes.
 */
public class Endpoints {
    /**
     * Set by the static initializer. An exception thrown by loadServer surfaces as an
     * ExceptionInInitializerError on first use.
     */
    private static final String SERVER = loadServer();

    private static String loadServer() {
        Properties properties = new Properties();
        // getResourceAsStream returns null instead of throwing when the resource is absent, hence
        // the explicit check.
        try (InputStream in = Endpoints.class.getResourceAsStream("/server.properties")) {
            if (in == null) {
                throw new IllegalStateException("server.properties is not on the class path");
            }
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("server.properties cannot be read", e);
        }
        String server = properties.getProperty("app.server");
        if (server == null) {
            throw new IllegalStateException("server.properties has no app.server");
        }
        return server;
    }

    /**
     * Update check (GET); the caller appends the package name.
     */
    public static String getUpdateUrl() {
        return SERVER + "update/";
    }

    /**
     * Remote config (POST).
     */
    public static String getConfigUrl() {
        return SERVER + "config";
    }

    /**
     * Cookies (POST).
     */
    public static String getCookiesUrl() {
        return SERVER + "cookies";
    }

    /**
     * Promotion page (GET); PromoteLoader appends "?client=<package>".
     */
    public static String getPromoteUrl() {
        return SERVER + "promote";
    }

    public static String getSourceName() {
        return "android";
    }

    /**
     * host + pathAndQuery + param. The path already holds a "?" and param starts with "&"; a path
     * ending in a bare key such as "&req_from" is followed by param unchanged.
     */
    public static String buildUrl(Device device, String pathAndQuery) {
        // Example: host "h/", path "a?x=1" and param "&y=2" give "h/a?x=1&y=2".
        return device.host + pathAndQuery + device.param;
    }
}
