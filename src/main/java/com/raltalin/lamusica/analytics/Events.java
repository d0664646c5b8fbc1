package com.raltalin.lamusica.analytics;

/**
 * The session event in progress, e.g. "RadioStationSession" or "WatchedEditorialVideo". It is set
 * when a card or search result is chosen and reported by AnalyticsManager.stop when the player
 * closes. Empty before the first choice, never null.
 */
public class Events {

    private static String current = "";

    public static String getCurrent() {
        return current;
    }

    public static void setCurrent(String event) {
        current = event;
    }
}
