/*
 * The search screen: a grid of results that SearchRunnable fills through getSearchAdapter, with a
 * SearchHandlerFragment added over the same layout for input. The paging state (pagesize, page,
 * total) lives here, and SearchRunnable moves it through resetPage and incrementPage.
 * pullMoreResultsIfNeeded asks the fragment for another page when a position near the end is
 * reached. Clicking a result first logs an analytics event. FetchSingleObject then downloads the
 * full item and starts the player activity that matches its type.
 */
package com.raltalin.lamusica.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.analytics.AnalyticsManager;
import com.raltalin.lamusica.analytics.Events;
import com.raltalin.lamusica.handlers.ApiUrlString;
import com.raltalin.lamusica.handlers.BackGroundColorHandler;
import com.raltalin.lamusica.models.playlistModels.Playlist;
import com.raltalin.lamusica.models.radioModels.Radio;
import com.raltalin.lamusica.models.search.Search;
import com.raltalin.lamusica.models.videoModels.Video;
import com.raltalin.lamusica.playlists.PlaylistPlayerActivity;
import com.raltalin.lamusica.radio.RadioPlayerActivity;
import com.raltalin.lamusica.videos.VideoPlayerActivity;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRecyclerViewActivity extends Activity implements SearchAdapter.ItemClickListener {

    private RecyclerView searchRecyclerView;
    private SearchAdapter searchAdapter;
    private ConstraintLayout layout;
    private SearchHandlerFragment searchHandlerFragment;
    /**
     * Number of results requested per page, sent with every search URL.
     */
    private int pagesize = 16;
    /**
     * One-based page number: 1 after each new query, raised by 1 for each repeat run of the same
     * query.
     */
    private int page = 1;
    /**
     * Starts at 0 and changes only through setTotal; it caps paging in pullMoreResultsIfNeeded.
     */
    private int total = 0;
    /**
     * Used only as the distance from the end that triggers the next page.
     */
    private int cellsPerRow = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_recycler_view);
        layout = findViewById(R.id.SearchRecyclerViewLayout);
        BackGroundColorHandler.getInstance().setBackgroundColor(layout, this);
        setupRecyclerView();
        setupSearchFragment();

    }

    private void setupRecyclerView() {
        searchRecyclerView = findViewById(R.id.SearchRecyclerView);

        // Two columns, scrolling vertically.
        GridLayoutManager layoutManager = new SearchGridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);

        searchRecyclerView.setLayoutManager(layoutManager);
        // The activity serves as the adapter's context and as its click listener.
        searchAdapter = new SearchAdapter(this, this);
        searchRecyclerView.setAdapter(searchAdapter);
    }

    @Override
    public void onItemClick(Search search, int position) {
        String contentID = "";
        String contentTitle = "";
        String contentType = "";
        JSONObject searchQuery = new JSONObject();

        String type = search.getType();
        // Drops the last character of the type, so "playlists" is logged as "playlist".
        contentType = type.substring(0, type.length() - 1);
        contentTitle = search.getTitle().getEn();
        contentID = search.get_id();

        try {
            searchQuery.put("query", AnalyticsManager.getSearchQuery());
            searchQuery.put("contentType", contentType);
            searchQuery.put("itemNumber", position);
            searchQuery.put("contentTitle", contentTitle);
            searchQuery.put("contentID", contentID);


            // The event is sent before the fetch starts, so it is logged even if opening the item
            // later fails.
            AnalyticsManager.searchQuery(searchQuery);

        } catch (JSONException e) {
            e.printStackTrace();
        }



        // The type picks both the analytics session and the detail URL; an unknown type only gets
        // the analytics event.
        switch (search.getType()) {
            case "playlists":
                Events.setCurrent("PlaylistSession");
                String playlistUrl = ApiUrlString.getInstance().getSinglePlaylistUrl(search.get_id());
                new FetchSingleObject(search).execute(playlistUrl);
                break;
            case "videos":
                Events.setCurrent("WatchedEditorialVideo");
                String videoUrl = ApiUrlString.getInstance().getSingleVideoUrl(search.get_id(), "landscape");
                new FetchSingleObject(search).execute(videoUrl);
                break;
            case "stations":
                Events.setCurrent("RadioStationSession");
                // Stations are looked up by slug, while the other types are looked up by id.
                String stationUrl = ApiUrlString.getInstance().getSingleRadioStationUrl(search.getSlug());
                new FetchSingleObject(search).execute(stationUrl);
                break;
            case "podcasts":
                Events.setCurrent("PodcastSession");
                // Podcasts use the playlist endpoint and, in onPostExecute, open
                // PlaylistPlayerActivity.
                String podcastUrl = ApiUrlString.getInstance().getSinglePlaylistUrl(search.get_id());
                new FetchSingleObject(search).execute(podcastUrl);
                break;
            default:
                break;
        }
    }


    private void setupSearchFragment() {
        AnalyticsManager.openedSearchInput();
        searchHandlerFragment = new SearchHandlerFragment();
        searchHandlerFragment.setSearchRecyclerViewActivity(this);
        // The fragment is kept off the back stack, so Back does not pop it on its own.
        getFragmentManager().beginTransaction().add(layout.getId(), searchHandlerFragment, "SearchHandlerFragment").disallowAddToBackStack().commit();
    }

    public SearchAdapter getSearchAdapter() {
        return searchAdapter;
    }

    public void pullMoreResultsIfNeeded(int index) {
        // Stops paging once earlier pages already cover total: with pagesize 16, page 3 and total
        // 30, 16 × 2 = 32 > 30, so no request is made.
        if ((pagesize * (page - 1) > total)) return;
        // With 16 items and cellsPerRow 4, any index from 12 upward requests another page.
        if (index >= searchAdapter.getItemCount() - cellsPerRow) {
            this.searchHandlerFragment.pullMoreResults();
        }
    }

    public int getPagesize() {
        return this.pagesize;
    }

    public int getPage() {
        return page;
    }

    public void resetPage() {
        this.page = 1;
    }

    public void incrementPage() {
        this.page++;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCellsPerRow() {
        return cellsPerRow;
    }

    // Fetch details of a single search result and open its player
    class FetchSingleObject extends AsyncTask<String, Void, JSONArray> {

        Search item;

        public FetchSingleObject(Search item) {
            this.item = item;
        }

        @Override
        protected JSONArray doInBackground(String... url) {
            OkHttpClient okClient = new OkHttpClient();
            // Create the url request object with string url and GET method
            Request requestObject = new Request.Builder().url(url[0]).build();
            // Response array to be returned
            JSONArray data = new JSONArray();
            try {
                Response dataObject = okClient.newCall(requestObject).execute();
                JSONObject jsonObject = new JSONObject(dataObject.body().string());
                data = jsonObject.getJSONArray("data");
            } catch (IOException | JSONException e) {

            }
            // On a network or parse failure the empty array is returned, and onPostExecute then
            // fails at getJSONObject(0).
            return data;
        }

        @Override
        protected void onPostExecute(JSONArray data) {
            super.onPostExecute(data);
            Gson gson = new Gson();
            Intent intent = null;
            try {

                // Only the first element of "data" is used.
                if (item.getType().equals("videos")) {
                    Video video = gson.fromJson(data.getJSONObject(0).toString(), Video.class);
                    intent = new Intent(SearchRecyclerViewActivity.this,
                            VideoPlayerActivity.class);
                    intent.putExtra(Video.VIDEO_INTENT_KEY, video);
                }else if (item.getType().equals("stations")){
                    Radio radio = gson.fromJson(data.getJSONObject(0).toString(), Radio.class);
                    intent = new Intent(SearchRecyclerViewActivity.this,
                            RadioPlayerActivity.class);
                    intent.putExtra(Radio.RADIO_INTENT_KEY, radio);

                }else if (item.getType().equals("playlists")||item.getType().equals("podcasts")){
                    Playlist playlist = gson.fromJson(data.getJSONObject(0).toString(), Playlist.class);
                    intent = new Intent(SearchRecyclerViewActivity.this,
                            PlaylistPlayerActivity.class);
                    intent.putExtra(Playlist.PLAYLIST_INTENT_KEY, playlist);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // The intent is still null when the type matched no branch or parsing threw;
            // startActivity's NullPointerException is caught, so nothing opens.
            try {
                startActivity(intent);
            } catch (NullPointerException npe) {
                // Do nothing
            }
        }
    }

    private static class SearchGridLayoutManager extends GridLayoutManager {
        public SearchGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public SearchGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public SearchGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            // Returning false means RecyclerView runs no predictive animation pass when the result
            // list changes.
            return false;
        }
    }
}
