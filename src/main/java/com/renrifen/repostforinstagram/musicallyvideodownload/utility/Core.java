/*
 * Two static helpers used around the app's server. app tells whether the installed package came
 * from the store installer. signature derives a per-request hash from the package name and a time
 * supplied by the caller. Neither keeps any state.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.utility;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Core {
    private static final String STORE_INSTALLER = "com.android.vending";

    /**
     * The licence check: true only when the Play Store installed this package. A package the
     * system does not know counts as not licensed.
     */
    public static boolean app(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return STORE_INSTALLER.equals(installer);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Lowercase hex SHA-256 of "<package name>:<time>" in UTF-8. The app's server recomputes it
     * from the client query parameter and the time sent beside it.
     */
    public static String signature(Context context, String time) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch only signals a broken
            // runtime.
            throw new IllegalStateException(e);
        }
        byte[] hash = digest.digest((context.getPackageName() + ":" + time).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Two hex digits per byte, high nibble first. Masking with 0xf undoes sign extension,
            // so the byte -1 gives "ff".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
