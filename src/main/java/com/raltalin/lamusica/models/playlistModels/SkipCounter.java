/*
 * Enforces skip limits per playlist and overall, stored as a JSON map in private
 * SharedPreferences. The map holds totalSkips and totalTime, plus an "<id>Skips" and an "<id>Time"
 * entry for each playlist id. Every change is written back at once. skipButtonClicked first resets
 * any window that has expired (24 hours for the total, one hour per playlist). It then allows the
 * skip and counts it, unless the playlist already has 6 skips or the total has 24. statusUpdate
 * only shows the remaining count and changes nothing.
 */
package com.raltalin.lamusica.models.playlistModels;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.handlers.LocaleHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SkipCounter {

    private SharedPreferences preferences;
    private Map<String, Long> skipData = new HashMap<>();

    private static final String USER_SKIPS_KEY = "skips";

    public SkipCounter(Context context){

        // On first run the map is seeded with zero total skips. After that the stored JSON is
        // parsed back; the "Failed" default cannot be used, because the key was just found.
        preferences = context.getSharedPreferences("SkipCounterData", Context.MODE_PRIVATE);

        if (!preferences.contains(USER_SKIPS_KEY)) {
            initialPreferencesSet();
        } else {
            skipData = new Gson().fromJson(preferences.getString(USER_SKIPS_KEY, "Failed"),
                    new TypeToken<HashMap<String, Long>>() {}.getType());
        }
    }

    private String getSkipDataAsString() {
        return new Gson().toJson(skipData);
    }

    private void initialPreferencesSet(){
        renewTotalSkips();
    }

    private void updatePreferences() {
        preferences.edit().putString(USER_SKIPS_KEY, getSkipDataAsString()).apply();
    }

    private void renewTotalSkips() {
        skipData.put("totalSkips", 0L);
        skipData.put("totalTime", System.currentTimeMillis());
        updatePreferences();
    }

    private void addNewPlaylist(String playlistID) {
        skipData.put(playlistID + "Skips", 0L);
        skipData.put(playlistID + "Time", System.currentTimeMillis());
        updatePreferences();
    }

    private boolean checkTotalSkipTime() {
        // 86400000 ms is 24 hours, so a totalTime older than one day triggers a reset.
        long cutOff = System.currentTimeMillis() - 86400000;

        boolean skipNeedsReset = false;

        if (skipData.get("totalTime") < cutOff) {
            skipNeedsReset = true;
        }

        return skipNeedsReset;
    }

    private boolean checkPlaylistSkipTime(String playlistID) {
        // 3600000 ms is one hour. For example, a playlist window started at 12:00 resets on the
        // first skip after 13:00.
        long cutOff = System.currentTimeMillis() - 3600000;

        boolean skipNeedsReset = false;

        if (skipData.get(playlistID + "Time") < cutOff) {
            skipNeedsReset = true;
        }

        return skipNeedsReset;
    }

    private void renewPlaylistTimeAndSkips(String playlistID) {
        skipData.put(playlistID + "Skips", 0L);
        skipData.put(playlistID + "Time", System.currentTimeMillis());

        updatePreferences();
    }

    private void incrementSkips(String playlistID) {
        skipData.put(playlistID + "Skips", skipData.get(playlistID + "Skips") + 1);
        skipData.put("totalSkips", skipData.get("totalSkips") + 1);

        updatePreferences();
    }

    // 1: skips left, 0: limit reached, 2: playlist not tracked yet
    private int checkSkips(String playlistID) {
        int status = 1;

        if (skipData.get(playlistID + "Skips") != null) {
            long playlistSkips = skipData.get(playlistID + "Skips");
            long totalSkips = skipData.get("totalSkips");

            // With 5 playlist skips and 23 in total, one more skip is allowed and brings the
            // counts to 6 and 24. After that the playlist is blocked until its window resets.
            if (playlistSkips >= 6 || totalSkips >= 24) {
                status = 0;
            }
        }   else {
            status = 2;
        }

        return status;
    }

    public boolean skipButtonClicked(String playlistID) {

        boolean shouldSkip;

        if (checkTotalSkipTime()) {
            renewTotalSkips();
        }

        // A playlist seen for the first time gets zero skips and the current time, so the reset
        // check just below leaves it alone.
        if (!skipData.containsKey(playlistID + "Time")) {
            addNewPlaylist(playlistID);
        }

        if (checkPlaylistSkipTime(playlistID)) {
            renewPlaylistTimeAndSkips(playlistID);
        }

        // Status 2 cannot occur here because the playlist was just added, so every non-zero status
        // allows the skip.
        if (checkSkips(playlistID) == 0) {
            shouldSkip = false;
        }   else {
            incrementSkips(playlistID);
            shouldSkip = true;
        }

        return shouldSkip;
    }

    public void statusUpdate(Context context, String playlistID) {
        // Unlike skipButtonClicked, this does not reset expired windows, so the count it shows may
        // be one that the next skip clears.
        if (checkSkips(playlistID) == 1) {
            // Remaining is 6 minus the count, so after 2 skips it shows 4 and after 5 it shows 1.
            long skipsRemaining = 6 - skipData.get(playlistID + "Skips");
            String availableMessageString = context.getResources().getString(R.string.skip_counter_x_remaining);
            // The singular form comes from text replacement on the localized string, so the
            // wording changes only when the string contains those exact words.
            if (skipsRemaining == 1) {
                if (LocaleHandler.getInstance().checkSpanishLocale()) {
                    availableMessageString = availableMessageString.replace("skips disponibles","skip disponible");
                } else {
                    availableMessageString = availableMessageString.replace("skips","skip");
                }
            }
            Toast.makeText(context, String.format(Locale.US, "%d %s", skipsRemaining, availableMessageString), Toast.LENGTH_SHORT).show();
        } else if (checkSkips(playlistID) == 0){
            Toast.makeText(context, R.string.skip_counter_none_remaining, Toast.LENGTH_SHORT).show();
        } else {
            String availableMessageString = context.getResources().getString(R.string.skip_counter_x_remaining);
            // A playlist not tracked yet shows 6 remaining.
            Toast.makeText(context, String.format(Locale.US, "%d %s", 6, availableMessageString), Toast.LENGTH_SHORT).show();
        }
    }
}
