/*
 * Stand-in for the Audience Network ad SDK's AdSize: the three banner sizes the app names.
 */
package com.facebook.ads;

/**
 * These sizes carry no width or height, while the SDK's sizes do.
 */
public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize();

    private AdSize() {
    }
}
