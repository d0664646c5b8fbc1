/*
 * Shows radio stations in a horizontal list and opens the player for the one clicked. onCreate
 * builds the navigation bar and the empty list, then starts RadioProgrammingHTTPCallTask. Only
 * when that task succeeds does it start RadioStationsHTTPCallTask, so each station parsed can be
 * given the programming object held in the radioProgramming field. The second task parses stations
 * off the UI thread into its own list and hands them to the adapter in onPostExecute. Either
 * request failing shows the same toast and leaves the list empty.
 */
package com.raltalin.lamusica.radio;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.handlers.ApiUrlString;
import com.raltalin.lamusica.handlers.BackGroundColorHandler;
import com.raltalin.lamusica.handlers.NavigationHandler;
import com.raltalin.lamusica.models.radioModels.Radio;
import com.raltalin.lamusica.models.radioModels.RadioProgramming;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioStationsRecyclerViewActivity extends Activity implements RadioStationsAdapter.ItemClickListener {

    private NavigationHandler navigationHandler;
    private RadioProgramming radioProgramming;
    private RecyclerView radiosRecyclerView;
    private RadioStationsAdapter radioStationsAdapter;
    private ArrayList<Radio> radioStations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radios_recycler_view);
        ConstraintLayout layout = findViewById(R.id.RadioRecyclerViewLayout);
        BackGroundColorHandler.getInstance().setBackgroundColor(layout, this);
        setupNavigationView(layout);
        setupRecyclerView();
        // The URL is read here on the UI thread and passed as the task's only argument, which
        // doInBackground reads as strings[0].
        new RadioProgrammingHTTPCallTask().execute(ApiUrlString.getInstance().getRadioProgrammingUrl());
    }

    private void setupNavigationView(ConstraintLayout layout) {

        layout.addView(getLayoutInflater().inflate(R.layout.navigation_bar_view, null));
        navigationHandler = new NavigationHandler(this);
        // Focus and the selected state start on the radio button, marking this screen in the
        // navigation bar.
        navigationHandler.getRadioButton().requestFocus();
        navigationHandler.getRadioButton().setSelected(true);
    }

    private void setupRecyclerView() {
        radiosRecyclerView = findViewById(R.id.RadiosRecyclerView);
        // Changes to the adapter's content do not resize the RecyclerView itself.
        radiosRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        radiosRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty; stations are added only after the second request succeeds.
        radioStationsAdapter = new RadioStationsAdapter();
        radioStationsAdapter.setClickListener(this);
        radiosRecyclerView.setAdapter(radioStationsAdapter);
    }

    private void finishCreateAfterRequest() {
        // Called only after the stations task has added all its items, so the whole list redraws
        // once.
        radioStationsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        // A row clicked while the list has a pending change has no position yet.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        Radio radio = radioStationsAdapter.getItem(position);
        Intent intent = new Intent(RadioStationsRecyclerViewActivity.this, RadioPlayerActivity.class);
        // The chosen Radio travels to the player as an intent extra under Radio.RADIO_INTENT_KEY.
        intent.putExtra(Radio.RADIO_INTENT_KEY, radio);
        startActivity(intent);
    }

    /**
     * First of the two chained requests: fetches the programming data shared by all stations and
     * returns "Success" or "Fail" for onPostExecute to branch on.
     */
    private class RadioProgrammingHTTPCallTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(strings[0]).build();
            try {

                Response response = client.newCall(request).execute();
                // The body is parsed into a JSONObject first, so a body that is not a JSON object
                // fails as JSONException and returns "Fail" before Gson sees it.
                JSONObject data = new JSONObject(response.body().string());
                Gson gson = new Gson();
                // Written on the background thread, then read by the stations task, which is only
                // started from this task's onPostExecute.
                radioProgramming = gson.fromJson(data.toString(), RadioProgramming.class);


            } catch (IOException | JSONException e) {
                return "Fail";
            }
            return "Success";
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("Fail")) {
                Toast.makeText(RadioStationsRecyclerViewActivity.this, R.string.radio_stations_http_call_task_error, Toast.LENGTH_SHORT).show();
            } else {
                // The stations request starts only after the programming request has succeeded.
                new RadioStationsHTTPCallTask().execute(ApiUrlString.getInstance().getRadioStationsUrl(20));
            }

        }
    }

    private class RadioStationsHTTPCallTask extends AsyncTask<String, Void, String> {
        /**
         * This list, not the activity's field of the same name, is what onPostExecute copies into
         * the adapter.
         */
        private ArrayList<Radio> radioStations = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(strings[0]).build();
            try {

                Response response = client.newCall(request).execute();
                JSONObject jsonData = new JSONObject(response.body().string());
                // The response must carry a "data" array; if it is absent, getJSONArray throws
                // JSONException and the task returns "Fail".
                JSONArray dataArray = jsonData.getJSONArray("data");
                Gson gson = new Gson();
                for (int i = 0; i < dataArray.length(); i++) {
                    // Each parsed station is given the programming object fetched by the first
                    // task; onPostExecute adds them to the adapter on the UI thread.
                    radioStations.add(gson.fromJson(dataArray.getJSONObject(i).toString(), Radio.class));
                    (radioStations.get(i)).setRadioProgrammingData(radioProgramming);
                }

            } catch (IOException | JSONException e) {
                return "Fail";
            }
            return "Success";
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("Fail")) {
                Toast.makeText(RadioStationsRecyclerViewActivity.this, R.string.radio_stations_http_call_task_error, Toast.LENGTH_SHORT).show();
            } else {
                for (Radio radio : radioStations) {
                    radioStationsAdapter.addRadioStation(radio);
                }
                finishCreateAfterRequest();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back while focus is outside the navigation bar moves focus to the radio button and is
        // consumed; once the bar has focus, Back falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !navigationHandler.getInFocus()) {
            navigationHandler.getRadioButton().requestFocus();
            handled = true;
        }

        if (handled)
            return handled;

        return super.onKeyDown(keyCode, event);
    }

}
