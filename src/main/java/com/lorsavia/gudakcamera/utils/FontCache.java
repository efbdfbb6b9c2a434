/*
 * Loads a typeface from an asset path once and returns the same object on later calls. The class
 * is locked during each call, so threads share one load.
 */
package com.lorsavia.gudakcamera.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from assets, loaded once each.
 */
public class FontCache {
    private static final HashMap<String, Typeface> fontCache = new HashMap<>();

    public static synchronized Typeface get(Context context, String name) {
        Typeface typeface = fontCache.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                // A failed load returns null and is not cached, so the next call tries again.
                return null;
            }
            fontCache.put(name, typeface);
        }
        return typeface;
    }
}
