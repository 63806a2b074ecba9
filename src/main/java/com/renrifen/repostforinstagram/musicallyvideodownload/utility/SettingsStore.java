/*
 * Reads and writes the app's persistent settings: flags and numbers as plain preferences, and the
 * remote config and cookies as Gson JSON strings. Writes use apply, which updates the in-memory
 * values at once and saves to disk in the background. getSavedDevice combines three stored values
 * (config, app type and cookies) into the Device used for video requests. Any of those setters
 * therefore changes the next Device built.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Configure;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Cookies;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Device;

/**
 * The app's stored settings, all in one SharedPreferences file. Instances are cheap and share
 * that file, so a value written through one is read at once through any other.
 */
public class SettingsStore {
    private static final String PREFS_NAME = "settings";
    private static final String KEY_TOS_STATE = "tos_state";
    private static final String KEY_CONFIGURE = "configure";
    private static final String KEY_COOKIES = "cookies";
    private static final String KEY_APP_TYPE = "app_type";
    private static final String KEY_SAVE_FOLDER = "save_folder";
    private static final String KEY_DOCUMENT_TREE = "use_document_tree";
    private static final String KEY_WATERMARK = "watermark";
    private static final String KEY_RATE_SHOW = "rate_show";
    private static final String KEY_RATE_TIME = "rate_time";

    private final SharedPreferences prefs;
    /**
     * The stored JSON follows the fields of Configure and Cookies. Renaming a field there can make
     * older stored values read back as null.
     */
    private final Gson gson = new Gson();

    public SettingsStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 0 until the terms are accepted.
     */
    public int getTosState() {
        return prefs.getInt(KEY_TOS_STATE, 0);
    }

    public void setTosState(int state) {
        prefs.edit().putInt(KEY_TOS_STATE, state).apply();
    }

    /**
     * The whole remote config is kept as JSON and read back by getSavedDevice,
     * isFeaturesEnabled and AdManager.
     */
    public void setConfigure(Configure configure) {
        // Replaces the whole stored config; it is not merged with an earlier one.
        prefs.edit().putString(KEY_CONFIGURE, gson.toJson(configure)).apply();
    }

    /**
     * Null while no config has been stored.
     */
    Configure getConfigure() {
        String json = prefs.getString(KEY_CONFIGURE, null);
        // Gson builds a new Configure on each call, so every caller gets its own object and each
        // read parses the JSON again.
        return json == null ? null : gson.fromJson(json, Configure.class);
    }

    /**
     * VideoUtils.APP_TYPE_TIKTOK or VideoUtils.APP_TYPE_MUSICALLY; -1 while none has been chosen.
     */
    public int getAppType() {
        return prefs.getInt(KEY_APP_TYPE, -1);
    }

    public void setAppType(int appType) {
        prefs.edit().putInt(KEY_APP_TYPE, appType).apply();
    }

    /**
     * A directory path, or a document-tree URI string when isUseDocumentTree() is true. Empty,
     * never null, while none is stored.
     */
    public String getSaveFolder() {
        return prefs.getString(KEY_SAVE_FOLDER, "");
    }

    public void setSaveFolder(String folder, boolean isTree) {
        // Both keys go in one edit, so the folder and its kind are saved together.
        prefs.edit().putString(KEY_SAVE_FOLDER, folder).putBoolean(KEY_DOCUMENT_TREE, isTree).apply();
    }

    public boolean isUseDocumentTree() {
        return prefs.getBoolean(KEY_DOCUMENT_TREE, false);
    }

    /**
     * The default for the watermark checkbox of the download options; off until set.
     */
    public boolean isWatermark() {
        return prefs.getBoolean(KEY_WATERMARK, false);
    }

    public void setWatermark(boolean watermark) {
        prefs.edit().putBoolean(KEY_WATERMARK, watermark).apply();
    }

    /**
     * Once cookies are saved, getSavedDevice uses the logged-in params and these cookies.
     */
    public void saveCookies(Cookies cookies) {
        prefs.edit().putString(KEY_COOKIES, gson.toJson(cookies)).apply();
    }

    public boolean getRateShow() {
        // Defaults to true, so the rate prompt is allowed until setRateShow(false) is called.
        return prefs.getBoolean(KEY_RATE_SHOW, true);
    }

    public void setRateShow(boolean show) {
        prefs.edit().putBoolean(KEY_RATE_SHOW, show).apply();
    }

    /**
     * Milliseconds of the last rate prompt. When none is stored, now is stored and returned, so
     * the interval counts from the first use.
     */
    public Long getRateTime() {
        if (!prefs.contains(KEY_RATE_TIME)) {
            // apply updates memory before it returns, so the getLong below sees the time just
            // written.
            updateRateTime();
        }
        return prefs.getLong(KEY_RATE_TIME, 0L);
    }

    public void updateRateTime() {
        // Wall-clock milliseconds, so an interval measured against this value shifts if the device
        // clock changes.
        prefs.edit().putLong(KEY_RATE_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * The stored config's is_ghost; false when it or the config is missing. True means the
     * restricted mode: no feed, the short menu, no promotion and no download button.
     */
    public boolean isFeaturesEnabled() {
        Configure configure = getConfigure();
        // Boolean.TRUE.equals treats a missing is_ghost (null) as false without unboxing it.
        return configure != null && Boolean.TRUE.equals(configure.isGhost);
    }

    /**
     * Built anew on every call from the stored config, app type and cookies. App type
     * VideoUtils.APP_TYPE_TIKTOK takes the tiktok_* values; any other, unset included, the
     * musically_* values. With saved cookies the logged-in param and those cookies are used,
     * otherwise the no-login param and cookies. Without a config every field is null.
     */
    public Device getSavedDevice() {
        Device device = new Device();
        Configure configure = getConfigure();
        if (configure == null) {
            return device;
        }
        String cookiesJson = prefs.getString(KEY_COOKIES, null);
        // Only the presence of saved cookies decides which params are used. The tiktok or
        // musically cookie field is then taken from that same object.
        Cookies cookies = cookiesJson == null ? null : gson.fromJson(cookiesJson, Cookies.class);
        // Example: with the app type unset (-1) and no saved cookies, the Device gets
        // musicallyHost, musicallyUa, musicallyParamNoLogin and musicallyCookiesNoLogin.
        if (getAppType() == VideoUtils.APP_TYPE_TIKTOK) {
            device.host = configure.tiktokHost;
            device.ua = configure.tiktokUa;
            device.param = cookies != null ? configure.tiktokParam : configure.tiktokParamNoLogin;
            device.cookies = cookies != null ? cookies.tiktokCookies : configure.tiktokCookiesNoLogin;
        } else {
            device.host = configure.musicallyHost;
            device.ua = configure.musicallyUa;
            device.param = cookies != null ? configure.musicallyParam : configure.musicallyParamNoLogin;
            device.cookies = cookies != null ? cookies.musicallyCookies : configure.musicallyCookiesNoLogin;
        }
        return device;
    }
}
