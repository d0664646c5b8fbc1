/*
 * Runs the playlists screen: a grid that shows either playlist tiles from PlaylistAdapter or DJ
 * tiles from DJAdapter, with four tab buttons (featured, genres, moods, DJs). A tab first checks
 * whether its list already has items and otherwise fetches a JSON page on an AsyncTask, parsing
 * each "data" element with Gson on the background thread and adding the results to the adapter in
 * onPostExecute. The buttons are disabled for every switch or fetch and are re-enabled either by
 * finishCreateAfterRequest, which attaches the right adapter and column count, or after a failure
 * toast. Picking a DJ loads that DJ's playlists into the playlist adapter's DJ list, and picking a
 * playlist opens the player.
 */
package com.raltalin.lamusica.playlists;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.handlers.ApiUrlString;
import com.raltalin.lamusica.handlers.BackGroundColorHandler;
import com.raltalin.lamusica.handlers.NavigationHandler;
import com.raltalin.lamusica.models.playlistModels.DJ;
import com.raltalin.lamusica.models.playlistModels.Playlist;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistRecyclerViewActivity extends Activity {

    /**
     * Passed as the page size to the featured, genres, moods and DJ list URLs; a single DJ's
     * playlist URL takes the DJ id instead.
     */
    static final int PAGE_SIZE = 100;
    private NavigationHandler navigationHandler;
    private RecyclerView playlistRecyclerView;
    /**
     * Both adapters live for the whole activity and take turns on the one RecyclerView, so their
     * loaded lists survive tab switches.
     */
    private PlaylistAdapter playlistAdapter;
    private DJAdapter djAdapter;
    private ImageButton featuredButton;
    private ImageButton genresButton;
    private ImageButton moodsButton;
    private ImageButton djButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_recycler_view);
        ConstraintLayout layout = findViewById(R.id.PlaylistRecyclerViewLayout);
        BackGroundColorHandler.getInstance().setBackgroundColor(layout, this);
        // Buttons must be looked up before disableButtons and setupRecyclerView use them, and they
        // stay disabled until the first featured fetch finishes.
        setupButtons();
        disableButtons();
        setupNavigationView(layout);
        setupRecyclerView();
        // The first fetch fills featuredPlaylists, since setupRecyclerView has just made featured
        // the active list.
        new PlaylistsHTTPCallTask().execute(ApiUrlString.getInstance().getFeaturedPlaylistUrl(PAGE_SIZE));
    }

    private void setupNavigationView(final ConstraintLayout viewToAddNavigation) {
        viewToAddNavigation.addView(getLayoutInflater().inflate(R.layout.navigation_bar_view, null));
        navigationHandler = new NavigationHandler(this);
        // Starts with focus and selection on the navigation bar's playlists entry, the same place
        // the back key returns focus to.
        navigationHandler.getPlaylistsButton().requestFocus();
        navigationHandler.getPlaylistsButton().setSelected(true);
    }

    private void setupRecyclerView() {
        playlistRecyclerView = findViewById(R.id.PlaylistRecyclerView);
        playlistRecyclerView.setHasFixedSize(true);
        // Four columns for playlist tiles; finishCreateAfterRequest uses three for DJ tiles.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        playlistRecyclerView.setLayoutManager(layoutManager);
        playlistAdapter = new PlaylistAdapter();
        playlistAdapter.setClickListener(new PlaylistClickedListener());
        djAdapter = new DJAdapter(this);
        djAdapter.setClickListener(new DjClickedListener());
        playlistRecyclerView.setAdapter(playlistAdapter);
        // Must run before any fetch result arrives, because addPlaylist stores results in the list
        // that is active at that point.
        playlistAdapter.setFeaturedActive();
    }

    /**
     * Disabling all four tabs keeps the active list fixed while a fetch is running, which
     * addPlaylist depends on.
     */
    private void disableButtons() {
        featuredButton.setEnabled(false);
        genresButton.setEnabled(false);
        moodsButton.setEnabled(false);
        djButton.setEnabled(false);
    }

    private void enableButtons() {
        featuredButton.setEnabled(true);
        genresButton.setEnabled(true);
        moodsButton.setEnabled(true);
        djButton.setEnabled(true);
    }

    /**
     * Each playlist tab selects itself, makes its list active and then fetches only if that list
     * is empty; otherwise it redisplays what was cached. Example: a second tap on Genres after 30
     * genres loaded shows them at once without a request.
     */
    private void setupButtons() {
        featuredButton = findViewById(R.id.PlaylistRecyclerViewFeaturedButton);
        featuredButton.setBackgroundResource(R.drawable.featured_button);
        featuredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableButtons();
                resetSelectedButtons();
                featuredButton.setSelected(true);
                playlistAdapter.setFeaturedActive();
                if (playlistAdapter.featuredEmpty()) {
                    new PlaylistsHTTPCallTask().execute(ApiUrlString.getInstance()
                            .getFeaturedPlaylistUrl(PAGE_SIZE));
                }
                else {
                    finishCreateAfterRequest(false);
                }
            }
        });
        // Featured starts selected to match the list loaded in onCreate.
        featuredButton.setSelected(true);

        genresButton = findViewById(R.id.PlaylistRecyclerViewGenresButton);
        genresButton.setBackgroundResource(R.drawable.genres_button);
        genresButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableButtons();
                resetSelectedButtons();
                genresButton.setSelected(true);
                playlistAdapter.setGenresActive();
                if (playlistAdapter.genresEmpty()) {
                    new PlaylistsHTTPCallTask().execute(ApiUrlString.getInstance()
                            .getGenresPlaylistUrl(PAGE_SIZE));
                }
                else {
                    finishCreateAfterRequest(false);
                }

            }
        });

        moodsButton = findViewById(R.id.PlaylistRecyclerViewMoodsButton);
        moodsButton.setBackgroundResource(R.drawable.mood_button);
        moodsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableButtons();
                resetSelectedButtons();
                moodsButton.setSelected(true);
                playlistAdapter.setMoodsActive();
                if (playlistAdapter.moodsEmpty()) {
                    new PlaylistsHTTPCallTask().execute(ApiUrlString.getInstance()
                            .getMoodsPlaylistUrl(PAGE_SIZE));
                }
                else {
                    finishCreateAfterRequest(false);
                }
            }
        });


        djButton = findViewById(R.id.PlaylistRecyclerViewDJButton);
        djButton.setBackgroundResource(R.drawable.djs_button);
        djButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableButtons();
                resetSelectedButtons();
                djButton.setSelected(true);
                // The DJ tab leaves the playlist adapter's active flag unchanged; it only decides
                // whether to fetch DJs or show the ones already held by djAdapter.
                if (djAdapter.djsEmpty()) {
                    new DJsHTTPCallTask().execute(ApiUrlString.getInstance().getDjsUrl(PAGE_SIZE));
                }
                else {
                    finishCreateAfterRequest(true);
                }
            }
        });
    }

    private void resetSelectedButtons() {
        featuredButton.setSelected(false);
        genresButton.setSelected(false);
        moodsButton.setSelected(false);
        djButton.setSelected(false);
    }

    /**
     * Reattaches the chosen adapter with a new grid manager, which also makes the grid show rows
     * added since it was last attached, then re-enables the tabs.
     */
    private void finishCreateAfterRequest(Boolean isDjs) {
        if (isDjs) {
            // DJ tiles use three columns, playlist tiles four.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            playlistRecyclerView.setLayoutManager(layoutManager);
            playlistRecyclerView.setAdapter(djAdapter);
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
            playlistRecyclerView.setLayoutManager(layoutManager);
            playlistRecyclerView.setAdapter(playlistAdapter);
        }
        enableButtons();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean buttonPresshandled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on the content area moves focus to the navigation bar and is consumed; once
            // focus is already there, back falls through to the default handling.
            if (!navigationHandler.getInFocus()) {
                navigationHandler.getPlaylistsButton().requestFocus();
                buttonPresshandled = true;
            }
        }

        // Returns true if either this handler or the superclass consumed the key, and false only
        // when neither did.
        if (!buttonPresshandled && !super.onKeyDown(keyCode, event)) {
            return false;
        }

        return true;
    }

    private class PlaylistClickedListener implements PlaylistAdapter.ItemClickListener{
        @Override
        public void onItemClick(View view, int position) {
            // Resolves against whichever list is active, which can be a DJ's playlists after a DJ
            // pick.
            Playlist playlist = playlistAdapter.getItem(position);
            Intent playlistIntent = new Intent(PlaylistRecyclerViewActivity.this, PlaylistPlayerActivity.class);
            playlistIntent.putExtra(Playlist.PLAYLIST_INTENT_KEY, playlist);
            startActivity(playlistIntent);
        }
    }
    private class DjClickedListener implements DJAdapter.ItemClickListener{
        @Override
        public void onItemClick(View view, int position) {
            // A DJ picked while a fetch is on its way (the buttons are disabled) is ignored.
            if (!djButton.isEnabled()) {
                return;
            }
            // Disabled while the DJ's playlists load. They are re-enabled in
            // finishCreateAfterRequest, or after the failure toast.
            disableButtons();
            // Clearing first and then switching to the DJ list means this fetch's results replace,
            // not extend, the previous DJ's playlists.
            playlistAdapter.resetDjPlaylist();
            playlistAdapter.setDjsPlaylistsActive();
            DJ dj = djAdapter.getItem(position);
            // The shared playlist task handles the reply; onPostExecute then shows playlistAdapter
            // in four columns with the DJ's playlists.
            new PlaylistsHTTPCallTask().execute(ApiUrlString.getInstance().getDjPlaylistUrl(dj.getDJId()));
        }
    }

    private class PlaylistsHTTPCallTask extends AsyncTask<String, Void, String> {
        /**
         * Filled on the background thread and read only in onPostExecute, after doInBackground has
         * returned.
         */
        private ArrayList<Playlist> playlists = new ArrayList<>();

        @Override
        protected String doInBackground(String... urls) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(urls[0])
                    .build();

            // The "Success"/"Fail" string is the only outcome passed to onPostExecute; it becomes
            // "Fail" only on IOException or JSONException.
            String result = "Success";

            try {
                Response response = client.newCall(request).execute();
                // Expects a JSON object whose "data" member is an array of playlist objects.
                JSONObject jsonObject = new JSONObject(response.body().string());
                JSONArray playlistArray = jsonObject.getJSONArray("data");

                Gson gson = new Gson();
                for (int i = 0; i < playlistArray.length(); i++){
                    JSONObject playlistObj = playlistArray.getJSONObject(i);
                    // Each element is turned back into a string and mapped by Gson onto Playlist's
                    // fields.
                    Playlist playlist = gson.fromJson(playlistObj.toString(), Playlist.class);
                    // Items parsed before an exception are still added in onPostExecute, so that
                    // tab then counts as non-empty and skips the refetch.
                    playlists.add(playlist);
                }
            }
            catch(IOException | JSONException e){
                result = "Fail";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Added here, on the UI thread, while the grid may show playlistAdapter.
            for (Playlist playlist : playlists) {
                playlistAdapter.addPlaylist(playlist);
            }
            // On failure the tab stays selected with its list active but the grid is not
            // reattached; enabling the buttons lets the user retry.
            if (result.equals("Fail")) {
                Toast.makeText(PlaylistRecyclerViewActivity.this,
                        R.string.playlists_http_call_task_error,
                        Toast.LENGTH_SHORT).show();
                enableButtons();
            }
            else {
                // Attaching playlistAdapter again makes the grid show the playlists just added.
                finishCreateAfterRequest(false);
            }
        }
    }


    /**
     * Mirrors PlaylistsHTTPCallTask for the DJ list: the same "data" array parse, but with DJ
     * objects added to djAdapter and a three-column grid on success.
     */
    private class DJsHTTPCallTask extends AsyncTask<String, Void, String> {
        private ArrayList<DJ> djs = new ArrayList<>();

        @Override
        protected String doInBackground(String... urls) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(urls[0])
                    .build();

            String result = "Success";
            try {
                Response response = client.newCall(request).execute();
                JSONObject jsonObject = new JSONObject(response.body().string());
                JSONArray djArray = jsonObject.getJSONArray("data");

                Gson gson = new Gson();
                for (int i = 0; i < djArray.length(); i++){
                    JSONObject djObj = djArray.getJSONObject(i);
                    DJ dj = gson.fromJson(djObj.toString(), DJ.class);
                    djs.add(dj);
                }
            }
            catch(IOException | JSONException e){
                result = "Fail";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // As with playlists, DJs parsed before a failure are kept, so djsEmpty turns false and
            // the DJ tab will not refetch.
            for (DJ dj : djs) {
                djAdapter.addDj(dj);
            }
            if (result.equals("Fail")) {
                Toast.makeText(PlaylistRecyclerViewActivity.this,
                        R.string.djs_https_call_task_error,
                        Toast.LENGTH_SHORT).show();
                enableButtons();
            }
            else {
                // Switches the grid to djAdapter in three columns.
                finishCreateAfterRequest(true);
            }
        }
    }
}
