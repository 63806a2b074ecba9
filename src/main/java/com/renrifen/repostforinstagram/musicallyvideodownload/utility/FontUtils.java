/*
 * Puts a font into one of Typeface's static default fields by reflection, so later lookups of that
 * default get the font from assets. Failures are caught and logged, so a call never throws to the
 * caller.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class FontUtils {
    private static final String TAG = "FontUtils";

    /**
     * Replaces one of Typeface's static defaults (for example "SERIF") with a font from assets,
     * so views using that default show the asset font. A missing asset or a field that cannot
     * be replaced is logged and the platform font stays.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String assetPath) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            // Needed when the target field is final or not public. Without it, set throws
            // IllegalAccessException.
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            Log.w(TAG, "Typeface." + staticTypefaceFieldName + " not replaced by " + assetPath + ": " + e);
        }
    }
}
