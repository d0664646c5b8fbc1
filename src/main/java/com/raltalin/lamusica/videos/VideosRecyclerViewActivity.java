/*
 * Shows videos in a four-column grid. onCreate builds the RecyclerView and a VideosAdapter, then
 * starts a background task that downloads one page of videos. The task parses the JSON reply into
 * Video objects on a worker thread. Back on the main thread, it either adds them to the adapter
 * and refreshes the grid, or shows an error toast and closes the screen. Tapping a tile opens
 * VideoPlayerActivity with that video.
 */
package com.raltalin.lamusica.videos;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.handlers.ApiUrlString;
import com.raltalin.lamusica.handlers.BackGroundColorHandler;
import com.raltalin.lamusica.models.videoModels.Video;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosRecyclerViewActivity extends Activity implements
        VideosAdapter.ItemClickListener
{
    private VideosAdapter videosAdapter;
    private RecyclerView videosRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos_recycler_view);

        BackGroundColorHandler backGroundColorHandler = BackGroundColorHandler.getInstance();
        backGroundColorHandler.setBackgroundColor(findViewById(R.id.VideosRecyclerViewLayout), this);

        videosRecyclerView = findViewById(R.id.VideosRecyclerView);
        // Lets the RecyclerView skip re-measuring itself when the adapter's contents change.
        videosRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 4);
        videosRecyclerView.setLayoutManager(layoutManager);
        videosAdapter = new VideosAdapter();
        // This activity receives clicks through onItemClick. No show or search activity is set on
        // the adapter, so focusing a tile here loads nothing more.
        videosAdapter.setClickListener(this);
        videosRecyclerView.setAdapter(videosAdapter);

        ApiUrlString apiUrlString = ApiUrlString.getInstance();
        // The adapter is attached but empty until the task finishes. The arguments 1, 32 and
        // "landscape" go to getVideosUrl unchanged.
        new VideosHTTPCallTask().execute(apiUrlString.getVideosUrl(1, 32, "landscape"));
    }

    private void finishCreateAfterRequest()
    {
        // Redraws every tile, since addVideo sends no notification itself.
        videosAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position)
    {
        // position comes from the tapped ViewHolder and indexes the adapter's list.
        Video video = videosAdapter.getItem(position);
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        // The whole Video object travels in the intent under Video.VIDEO_INTENT_KEY for the player
        // to read.
        intent.putExtra(Video.VIDEO_INTENT_KEY, video);
        startActivity(intent);
    }

    private class VideosHTTPCallTask extends AsyncTask<String, Void, String>
    {
        /**
         * Collects parsed videos on the worker thread, and the adapter receives them only in
         * onPostExecute.
         */
        private ArrayList<Video> videos = new ArrayList<>();

        @Override
        protected String doInBackground(String... params)
        {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(params[0]).build();
            try
            {
                Response responses = client.newCall(request).execute();
                // The body is read as one string and must be a JSON object with a "data" array.
                // For example, {"data":[{...},{...}]} yields two videos.
                String serverResponse = responses.body().string();
                JSONObject resObject = new JSONObject(serverResponse);
                JSONArray dataArray = resObject.getJSONArray("data");
                Gson gson = new Gson();
                for(int i = 0; i < dataArray.length(); i++)
                {
                    // Each element is turned back into text so Gson can map its fields onto Video.
                    Video video = gson.fromJson(dataArray.getJSONObject(i).toString(), Video.class);
                    // This runs on the background thread; the adapter gets the new items in
                    // onPostExecute, on the main thread.
                    videos.add(video);
                    Log.d("AdsTracking", dataArray.getJSONObject(i).toString());
                }
            }
            catch(IOException | JSONException e)
            {
                // A network or JSON error becomes "Fail". Any videos parsed before the error stay
                // in the list but are never shown, because onPostExecute ignores them on failure.
                return "Fail";
            }
            return "Success";
        }

        @Override
        protected void onPostExecute(String result)
        {
            // The result string is the only signal from doInBackground. "Fail" ends the screen,
            // and any other value adds the collected videos.
            if(result.equals("Fail"))
            {
                Toast.makeText(VideosRecyclerViewActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                // Closes this screen after the toast, since no videos were loaded.
                finish();
            }
            else
            {
                for (Video video : videos)
                {
                    videosAdapter.addVideo(video);
                }
                finishCreateAfterRequest();
            }
        }
    }
}
