package com.raltalin.lamusica.analytics;

import android.util.Log;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.raltalin.lamusica.MainActivity;
import com.raltalin.lamusica.models.homeModels.Card;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's events to Amplitude and logs each one under the tag "AnalyticsManager".
 */
public class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";
    private static final String amplitudeApiKey = "YOUR_AMPLITUDE_API_KEY";

    private static long sessionStart = 0;
    private static String searchQuery = "";

    public static String getAmplitudeApiKey() {
        return amplitudeApiKey;
    }

    public static AmplitudeClient getAmplitudeClient() {
        return Amplitude.getInstance();
    }

    /**
     * Called as a player opens: marks the session's start, and loads the category names that
     * the video player's stop reports.
     */
    public static void start() {
        sessionStart = System.currentTimeMillis();
        Categories.load();
    }

    /**
     * Called as a player closes: sends the current event of Events with the player's properties
     * and the session's length in seconds (e.g. 90.5).
     */
    public static void stop(JSONObject properties) throws JSONException {
        properties.put("sessionLength", (System.currentTimeMillis() - sessionStart) / 1000.0);
        logEvent(Events.getCurrent(), properties);
    }

    public static void menuSelected(HomeButtons button) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("menuItem", button.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("MenuSelected", properties);
    }

    /**
     * Reports the card that OpenedHomepageItem.set has just kept, with its row's type.
     */
    public static void openedHomepageItem() {
        Card card = OpenedHomepageItem.getCard();
        JSONObject properties = new JSONObject();
        try {
            properties.put("contentID", card.getId());
            properties.put("contentTitle", card.getTitle());
            properties.put("contentType", card.getType());
            properties.put("rowNumber", OpenedHomepageItem.getRow());
            properties.put("rowType", MainActivity.getRowType(OpenedHomepageItem.getRow()));
            properties.put("rowSize", OpenedHomepageItem.getGroupSize());
            properties.put("itemNumber", OpenedHomepageItem.getIndex());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("OpenedHomepageItem", properties);
    }

    public static void openedSearchInput() {
        logEvent("OpenedSearchInput", new JSONObject());
    }

    /**
     * Reports a chosen search result: the query, its type, position, title and id.
     */
    public static void searchQuery(JSONObject properties) {
        logEvent("SearchQuery", properties);
    }

    public static String getSearchQuery() {
        return searchQuery;
    }

    public static void setSearchQuery(String query) {
        searchQuery = query;
    }

    private static void logEvent(String event, JSONObject properties) {
        Log.d(TAG, event + " " + properties);
        getAmplitudeClient().logEvent(event, properties);
    }
}
