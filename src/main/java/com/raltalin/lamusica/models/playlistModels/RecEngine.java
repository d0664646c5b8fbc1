/*
 * Sets up a recommendation-engine session for a playlist through a chain of background HTTP POSTs
 * and reports the outcome to the PlaylistPlayerActivity. The constructor starts the chain: first
 * create the user, then create a station from the playlist id, and then, unless the playlist is a
 * podcast, create a station session. Each task's onPostExecute starts the next step, so the steps
 * run strictly in order. Success ends in continueAfterRecEngineSetup and failure in
 * recEngineErrorDuringCreation. After setup, updateRecEngine posts track feedback using the stored
 * ids.
 */
package com.raltalin.lamusica.models.playlistModels;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonObject;
import com.raltalin.lamusica.handlers.ApiUrlString;
import com.raltalin.lamusica.models.User;
import com.raltalin.lamusica.playlists.PlaylistPlayerActivity;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RecEngine {

    /**
     * Fixed at construction. When true, the chain stops after the station step and no session id
     * is fetched.
     */
    private boolean isPodcast;

    private String playlistId;
    /**
     * Both ids are written on background threads by the station and session tasks and read later.
     * Each stays null until its own step succeeds.
     */
    private String stationId;
    private String stationSessionId;

    private PlaylistPlayerActivity playlistPlayer;

    private static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    public RecEngine(String playlistId, PlaylistPlayerActivity playlistPlayer, boolean isPodcast) {
        this.playlistId = playlistId;
        this.playlistPlayer = playlistPlayer;
        this.isPodcast = isPodcast;
        // Setup is asynchronous: the constructor returns at once, and completion is signalled only
        // through playlistPlayer.
        createUser();
    }

    public String getPlaylistId() {
        return this.playlistId;
    }

    public String getStationSessionId() {
        return this.stationSessionId;
    }

    private void createUser() {
        String url = ApiUrlString.getInstance().getRecEngineUserUrl();
        new CreateUserHTTPCallTask().execute(url);
    }

    private void createStation() {
        String url = ApiUrlString.getInstance().getRecEngineStationUrl();
        new CreateStationHTTPCallTask().execute(url);
    }

    /**
     * For podcasts no session is created, so stationSessionId stays null and setup is reported
     * complete right away.
     */
    private void createStationSession() {
        if (!this.isPodcast) {
            String url = ApiUrlString.getInstance().getRecEngineStationSessionUrl(stationId);
            new CreateStationSessionHTTPCallTask().execute(url);
        } else {
            this.playlistPlayer.continueAfterRecEngineSetup();
        }
    }

    /**
     * Needs setup to be finished so that stationId and stationSessionId are set. The duration
     * travels as a string in the params array and doInBackground parses it back, so 183.5 becomes
     * "183.5" and then 183.5 again.
     */
    public void updateRecEngine(String trackId, double duration, String feedback) {
        String url = ApiUrlString.getInstance().getRecEngineUpdateUrl(stationId, stationSessionId);
        String[] params = {url, trackId, String.valueOf(duration), feedback};
        new UpdateRecEngineHTTPCallTask().execute(params);
    }

    private class CreateUserHTTPCallTask extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();

            JsonObject json = new JsonObject();
            json.addProperty("user_id", User.getInstance().getUserId());

            RequestBody body = RequestBody.create(JSON, json.toString());
            Request request = new Request.Builder()
                    .header("Content-Type", "application/json")
                    .url(strings[0])
                    .post(body)
                    .build();

            try {
                // Any completed response counts as success, whatever its HTTP status; only
                // IOException gives "Fail". Its body is not read, so it is closed at once.
                client.newCall(request).execute().close();

                return "Success";
            } catch (IOException e) {
                return "Fail";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("Fail")) {
                // The codes "1 ", "2 " and "3 " tell the player which step failed: user, station
                // or session.
                playlistPlayer.recEngineErrorDuringCreation("1 ");
            } else {
                createStation();
            }
        }
    }

    private class CreateStationHTTPCallTask extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();

            JsonObject json = new JsonObject();
            // The playlist id is sent as one string under editorial_ids.
            json.addProperty("editorial_ids", playlistId);

            RequestBody body = RequestBody.create(JSON, json.toString());
            Request request = new Request.Builder()
                    .header("Content-Type", "application/json")
                    .url(strings[0])
                    .post(body)
                    .build();

            try {
                // The reply must be JSON containing data.station_id. A missing key or an
                // unparsable body throws JSONException, which becomes "Fail" just as a network
                // IOException does.
                Response response = client.newCall(request).execute();
                JSONObject jsonObject = new JSONObject(response.body().string());
                JSONObject jsonData = jsonObject.getJSONObject("data");
                stationId = jsonData.getString("station_id");

                return "Success";
            } catch (IOException|JSONException e) {
                return "Fail";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("Fail")) {
                playlistPlayer.recEngineErrorDuringCreation("2 ");
            } else {
                createStationSession();
            }
        }
    }

    private class CreateStationSessionHTTPCallTask extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();

            JsonObject json = new JsonObject();
            json.addProperty("editorial_ids", playlistId);

            RequestBody body = RequestBody.create(JSON, json.toString());
            // Posts the same editorial_ids body as the station step, to a URL built from
            // stationId.
            Request request = new Request.Builder()
                    .url(strings[0])
                    .post(body)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                JSONObject jsonObject = new JSONObject(response.body().string());
                JSONObject jsonData = jsonObject.getJSONObject("data");
                // Reads data.station_session_id the same way, and failures also map to "Fail".
                stationSessionId = jsonData.getString("station_session_id");

                return "Success";
            } catch (IOException|JSONException e) {
                return "Fail";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("Fail")) {
                playlistPlayer.recEngineErrorDuringCreation("3 ");
            } else {
                Log.d("stationId", stationId);
                Log.d("stationSessionId", stationSessionId);
                // The player is told to continue only here, after all three calls succeed.
                playlistPlayer.continueAfterRecEngineSetup();
            }
        }
    }

    private class UpdateRecEngineHTTPCallTask extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();

            JsonObject json = new JsonObject();
            // Params are read by position (0 URL, 1 track id, 2 duration, 3 feedback), matching
            // the array built in updateRecEngine.
            json.addProperty("id", strings[1]);
            json.addProperty("duration", Double.parseDouble(strings[2]));
            json.addProperty("feedback", strings[3]);

            RequestBody body = RequestBody.create(JSON, json.toString());
            Request request = new Request.Builder()
                    .header("Content-Type", "application/json")
                    .url(strings[0])
                    .post(body)
                    .build();

            try {
                // As with user creation, any response counts as success and is closed unread.
                client.newCall(request).execute().close();

                return "Success";
            } catch (IOException e) {
                return "Fail";
            }
        }

        /**
         * The result is ignored, so a failed update gives no signal.
         */
        @Override
        protected void onPostExecute(String s) {
        }
    }

}
