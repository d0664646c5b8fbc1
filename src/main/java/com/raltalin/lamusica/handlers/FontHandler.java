/*
 * Lazily loads and caches typefaces through one shared instance: three fonts are read from the
 * app's fonts asset folder on first request using the given Context, and a system sans-serif light
 * typeface is created on first request. Later calls return the cached object and ignore the
 * Context passed in.
 */
package com.raltalin.lamusica.handlers;

import android.content.Context;
import android.graphics.Typeface;

public class FontHandler {


    private static final FontHandler ourInstance = new FontHandler();
    private Typeface fontLight = null;
    private Typeface fontRegular = null;
    private Typeface fontBold = null;
    private Typeface sansSerifLight = null;

    public static FontHandler getInstance() {
        return ourInstance;
    }

    private FontHandler() {
    }

    public Typeface getLightFont(Context context) {
        if(fontLight == null) {
            fontLight = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Light.ttf");
        }
        return fontLight;
    }

    public Typeface getRegularFont(Context context) {
        if(fontRegular == null) {
            fontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.ttf");
        }
        return fontRegular;
    }

    public Typeface getBoldFont(Context context){
        if(fontBold == null){
            fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Bold.ttf");
        }
        return fontBold;
    }

    /**
     * Needs no Context because it asks the system for a named font family rather than reading an
     * asset file.
     */
    public Typeface getSansSerifLight() {
        if(sansSerifLight == null){
            sansSerifLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }
        return sansSerifLight;
    }
}
