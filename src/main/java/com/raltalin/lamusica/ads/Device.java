package com.raltalin.lamusica.ads;

import android.content.pm.PackageManager;

/**
 * The device type that picks a model's TV ad unit: ANDROID for the Android TV unit, AMAZON for the
 * Amazon Fire TV one.
 */
public class Device {

    public static final String ANDROID = "android";
    public static final String AMAZON = "amazon";

    /**
     * A Fire TV declares Amazon's own feature; an Android TV the leanback one. Any other device
     * gets null.
     */
    public static String getDeviceType(PackageManager packageManager) {
        if (packageManager.hasSystemFeature("amazon.hardware.fire_tv")) {
            return AMAZON;
        } else if (packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
            return ANDROID;
        }
        return null;
    }
}
