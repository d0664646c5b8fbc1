package com.raltalin.lamusica.ads;

import com.raltalin.lamusica.handlers.LamusicaSharedPreference;

/**
 * Times the preroll ads: one may play again once an hour has passed since the home screen was
 * created or since the last ad started, whichever is later. Both times are
 * System.currentTimeMillis() values, as the players store the ad start.
 */
public class AdTimer {

    private static final long AD_INTERVAL = 60 * 60 * 1000;
    private static long startTime = 0;

    /**
     * Called when the home screen is created; the timer counts from here.
     */
    public static void setup() {
        startTime = System.currentTimeMillis();
    }

    /**
     * For example, with the home created at 10:00 and an ad started at 10:20, it passes at 11:20.
     */
    public static boolean isPassed(LamusicaSharedPreference lamusicaPreference) {
        long from = Math.max(startTime, lamusicaPreference.getAdTimeRequested());
        return System.currentTimeMillis() - from >= AD_INTERVAL;
    }
}
