/*
 * Runs one search request for the current query and pushes that page of results into the
 * activity's adapter. run decides the page: a query equal to the last one run advances the
 * activity's page counter, and any other query resets it to 1. The URL is then built from page,
 * page size and query, and SearchHTTPCallTask fetches and parses it off the UI thread. Both
 * setSearchRecyclerViewActivity and setSearchQuery must be called before run.
 */
package com.raltalin.lamusica.search;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.handlers.ApiUrlString;
import com.raltalin.lamusica.models.search.Search;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SearchRunnable implements Runnable {

    private SearchRecyclerViewActivity searchRecyclerViewActivity;
    private String query;
    private boolean firstPage = true;
    private String lastQuery;

    @Override
    public void run() {

        // lastQuery is null on the first run, so that run resets the page; "rock" then "rock"
        // gives pages 1 and 2, and "rocks" after them goes back to page 1.
        if (query.equals(lastQuery)) {
            searchRecyclerViewActivity.incrementPage();
        } else {
            searchRecyclerViewActivity.resetPage();
            firstPage = true;
        }
        lastQuery = query;

        String searchURL = ApiUrlString.getInstance().getSearchUrl(searchRecyclerViewActivity.getPage(), searchRecyclerViewActivity.getPagesize(), query);

        new SearchHTTPCallTask().execute(searchURL);
    }

    public void setSearchRecyclerViewActivity(SearchRecyclerViewActivity searchRecyclerViewActivity) {
        this.searchRecyclerViewActivity = searchRecyclerViewActivity;
    }

    public void setSearchQuery(String query) {
        this.query = query;
    }


    private class SearchHTTPCallTask extends AsyncTask<String, Void, String> {
        private ArrayList<Search> searches = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(strings[0]).build();
            try {

                Response response = client.newCall(request).execute();
                JSONObject jsonData = new JSONObject(response.body().string());
                // Each element of the response's "data" array becomes one Search, in order.
                JSONArray dataArray = jsonData.getJSONArray("data");
                Gson gson = new Gson();
                for (int i = 0; i < dataArray.length(); i++) {
                    searches.add(gson.fromJson(dataArray.getJSONObject(i).toString(), Search.class));
                }

            } catch (IOException | JSONException e) {
                return "Fail";
            }
            return "Success";
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("Fail")) {
                Toast.makeText(searchRecyclerViewActivity.getBaseContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
                // A failed request closes the whole search screen after the toast.
                searchRecyclerViewActivity.finish();
            } else {
                // Replaces the adapter's content with this page's results, on the UI thread with
                // the redraw.
                searchRecyclerViewActivity.getSearchAdapter().setContentList(searches);
                searchRecyclerViewActivity.getSearchAdapter().notifyDataSetChanged();
            }
        }
    }
}
