package com.raltalin.lamusica.analytics;

/**
 * The navigation bar buttons that AnalyticsManager.menuSelected reports.
 */
public enum HomeButtons {
    HOME,
    PLAYLISTS,
    RADIO,
    VIDEOS
}
