/*
 * Process-wide singleton that loads typefaces by name and keeps each one it creates in a map for
 * reuse.
 */
package com.fennomex.common;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides cached access to typefaces from assets or files.
 */

public class FontCache {
    private static FontCache instance;
    private AssetManager assetManager;
    private Map<String, Typeface> typefaceCache;

    private FontCache(AssetManager assetManager) {
        this.assetManager = assetManager;
        typefaceCache = new HashMap<String, Typeface>();
    }

    /**
     * Only the first call's AssetManager is kept; later arguments are ignored.
     */
    public static FontCache getInstance(AssetManager assetManager) {
        if (instance == null) {
            instance = new FontCache(assetManager);
        }
        return instance;
    }


    private static final String logTag = FontCache.class.getName();

    public Typeface getTypeface(String fontname) {
        Typeface tf = null;
        // Any name containing the substring null maps to the default typeface; a null fontname
        // throws NullPointerException here.
        if (fontname.contains("null")) {
            tf = Typeface.DEFAULT;
        } else if (fontname.equals("Default")) {
            tf = Typeface.DEFAULT;
        } else if (typefaceCache.containsKey(fontname)) {
            tf = typefaceCache.get(fontname);
        } else {
            try {
                // Names starting with fonts are read from assets and all others as file paths; on
                // failure null is returned and nothing is cached, so the next call tries again.
                if (fontname.startsWith("fonts")) {
                    tf = Typeface.createFromAsset(assetManager, fontname);
                } else {
                    tf = Typeface.createFromFile(fontname);
                }
                typefaceCache.put(fontname, tf);
            } catch (RuntimeException e) {
                Log.e(logTag, "getFont: Can't create font from asset.", e);
            }
        }
        return tf;
    }
}
