/*
 * Shows one show's videos in a four-column grid, loading them page by page and opening the player
 * for a clicked video. onCreate reads the Show from the launching intent, sets up the grid and
 * starts a VideosHTTPCallTask for page 1. pullMoreVideosIfNeeded starts a task for each further
 * page. Each task parses its response off the main thread, and onPostExecute appends the videos to
 * the adapter and refreshes it. The fields page, total, firstPage and loadingNextPage are shared
 * by the activity and every task, and together they decide when another page is requested.
 */
package com.raltalin.lamusica.shows;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.handlers.ApiUrlString;
import com.raltalin.lamusica.handlers.BackGroundColorHandler;
import com.raltalin.lamusica.models.Pagination;
import com.raltalin.lamusica.models.showModels.Show;
import com.raltalin.lamusica.models.videoModels.Video;
import com.raltalin.lamusica.videos.VideoPlayerActivity;
import com.raltalin.lamusica.videos.VideosAdapter;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowVideosRecyclerViewActivity extends Activity
        implements VideosAdapter.ItemClickListener{

    private Show show;
    private ImageView backgroundBannerImage;
    private VideosAdapter videosAdapter;
    private RecyclerView videosRecyclerView;

    /**
     * Videos per request. With page it sets which slice the next URL asks for, and with total it
     * sets when paging stops.
     */
    private int pagesize = 16;
    private int page = 1;
    /**
     * Total number of videos reported by the server. It is only filled from the first page's
     * pagination object, so it stays 0 until that response has been parsed.
     */
    private int total = 0;
    private int cellsPerRow = 4;
    private boolean firstPage = true;
    /** A next page is on its way; focus in the last row asks for no other until it lands. */
    private boolean loadingNextPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_videos_recycler_view);

        final ConstraintLayout layout = findViewById(R.id.ShowVideosRecyclerViewLayout);
        BackGroundColorHandler.getInstance().setBackgroundColor(layout, this);

        // The show must be in the intent under Show.SHOW_INTENT_KEY, because its id is used in
        // every page URL.
        show = (Show) getIntent().getSerializableExtra(Show.SHOW_INTENT_KEY);

        backgroundBannerImage = findViewById(R.id.ShowVideosBannerImage);

        setupRecyclerView();

        String showURL = ApiUrlString.getInstance().getShowsVideosUrl(show.getShowId(), page, pagesize, "landscape");

        Log.d("showURL", "onCreate: " + showURL);
        new VideosHTTPCallTask().execute(showURL);
    }

    private void setupRecyclerView() {

        videosRecyclerView = findViewById(R.id.ShowVideosRecyclerView);
        videosRecyclerView.setHasFixedSize(true);

        // The span count is cellsPerRow, which pullMoreVideosIfNeeded also uses as the size of the
        // last row.
        GridLayoutManager layoutManager = new GridLayoutManager(ShowVideosRecyclerViewActivity.this, cellsPerRow);
        videosRecyclerView.setLayoutManager(layoutManager);

        videosAdapter = new VideosAdapter();
        videosAdapter.setShowVideosRecyclerViewActivity(ShowVideosRecyclerViewActivity.this);
        videosAdapter.setHasStableIds(true);
        videosAdapter.setClickListener(ShowVideosRecyclerViewActivity.this);

        videosRecyclerView.setAdapter(videosAdapter);
    }

    private void finishCreateAfterRequest() {
        videosAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {

        Video video = videosAdapter.getItem(position);

        // The clicked Video is passed to VideoPlayerActivity as an extra under
        // Video.VIDEO_INTENT_KEY.
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra(Video.VIDEO_INTENT_KEY, video);

        startActivity(intent);
    }

    /**
     * Requests the next page when position falls within the last cellsPerRow items and no request
     * is in flight. For example, with pagesize 16 and total 20: after page 1, 16*0=0 is not over
     * 20, so positions 12 to 15 request page 2. Once page is 3, 16*2=32 exceeds 20 and nothing
     * more is requested.
     */
    public void pullMoreVideosIfNeeded(int position) {

        if(pagesize * (page -1) > total || loadingNextPage){
            return;
        }

        if(position >= videosAdapter.getItemCount() - cellsPerRow){

            // page is advanced before the URL is built, so the URL asks for the new page.
            // loadingNextPage then blocks further requests until onPostExecute clears it.
            page++;
            loadingNextPage = true;
            String videosURL = ApiUrlString.getInstance().getShowsVideosUrl(show.getShowId(), page, pagesize, "landscape");
            new VideosHTTPCallTask().execute(videosURL);
        }

    }

    private class VideosHTTPCallTask extends AsyncTask<String, Void, String> {
        private ArrayList<Video> videos = new ArrayList<>();

        @Override
        protected String doInBackground(String... urls) {
            String requestURL = urls[0];

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(requestURL)
                    .build();

            String resultString;

            try {
                Response response = client.newCall(request).execute();

                JSONObject jsonObject = new JSONObject(response.body().string());
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                Gson gson = new Gson();

                // Videos are kept in response order; onPostExecute appends them to the grid's
                // adapter and refreshes it.
                for(int i=0; i < jsonArray.length(); i++) {
                    Video video = gson.fromJson(jsonArray.getJSONObject(i).toString(), Video.class);
                    videos.add(video);
                }

                // Only the first response sets total; later pages never update it.
                if(firstPage){
                    Pagination pagination = gson.fromJson(jsonObject.getJSONObject("pagination").toString(), Pagination.class);
                    total = Integer.parseInt(pagination.getTotal());
                    firstPage = false;
                }

                resultString = "Success";

            } catch (IOException | JSONException e) {
                resultString = "Fail";
            }

            return resultString;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared for both success and failure, so a new page can be requested after either.
            loadingNextPage = false;
            if(result.equals("Fail")){
                Toast.makeText(ShowVideosRecyclerViewActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                // A failed page, including a later one, closes this screen after the toast.
                finish();
            }
            else{
                for (Video video : videos) {
                    videosAdapter.addVideo(video);
                }
                finishCreateAfterRequest();
            }
        }
    }
}
