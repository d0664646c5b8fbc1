package com.raltalin.lamusica.analytics;

import android.util.Log;

import com.raltalin.lamusica.handlers.ApiUrlString;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video categories' English names by id, from the categories endpoint:
 * {"data": [{"_id": {"$oid": id}, "name": {"en": name, "es": name}}, ...]}.
 */
public class Categories {

    private static volatile Map<String, String> names = new HashMap<>();
    private static volatile boolean requested = false;

    /**
     * Starts the load on OkHttp's thread once; a failed load is tried again on the next call.
     */
    static synchronized void load() {
        if (requested) return;
        requested = true;
        Request request = new Request.Builder().url(ApiUrlString.getCategoriesUrl()).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("AnalyticsManager", "categories failed: " + e);
                requested = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Map<String, String> loaded = new HashMap<>();
                try {
                    JSONArray data = new JSONObject(response.body().string()).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject category = data.getJSONObject(i);
                        loaded.put(category.getJSONObject("_id").getString("$oid"),
                                category.getJSONObject("name").getString("en"));
                    }
                    names = loaded;
                } catch (JSONException e) {
                    Log.d("AnalyticsManager", "categories unreadable: " + e);
                    requested = false;
                }
            }
        });
    }

    /**
     * The category's name, or null while the categories have not loaded or for an unknown id.
     */
    public static String get(String categoryId) {
        return names.get(categoryId);
    }
}
