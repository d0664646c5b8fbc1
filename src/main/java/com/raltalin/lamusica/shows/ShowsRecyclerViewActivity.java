/*
 * Shows the visible shows as a horizontal row of banners under a navigation bar, with a title and
 * description above that fade to the focused show's text. onCreate sets up the text switchers, the
 * navigation bar and the row, then starts ShowsHTTPCallTask. The task parses the shows off the
 * main thread and keeps only those whose isVisible is true. Its onPostExecute adds them to the
 * adapter, refreshes it and shows the first show's text. Focusing a banner updates the text
 * through onItemFocus, clicking one opens ShowVideosRecyclerViewActivity for that show, and Back
 * first returns focus to the navigation bar.
 */
package com.raltalin.lamusica.shows;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.handlers.ApiUrlString;
import com.raltalin.lamusica.handlers.BackGroundColorHandler;
import com.raltalin.lamusica.handlers.FontHandler;
import com.raltalin.lamusica.handlers.NavigationHandler;
import com.raltalin.lamusica.models.showModels.Show;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowsRecyclerViewActivity extends Activity
        implements ShowsAdapter.ItemListener {
    private RecyclerView showsRecyclerView;
    private ShowsAdapter showsAdapter;

    private TextSwitcher showTitle;
    private TextSwitcher showDescription;
    private NavigationHandler navigationHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shows_recycler_view);

        final ConstraintLayout layout = findViewById(R.id.ShowsRecyclerViewLayout);

        BackGroundColorHandler.getInstance().setBackgroundColor(layout, this);

        // setupUI must run before any setText, since the switchers have no child views until their
        // factory is set. The fetch is started last so that the adapter and switchers exist when
        // its result arrives.
        setupUI();
        setupNavigationView(layout);
        setupRecyclerView();

        new ShowsHTTPCallTask().execute(ApiUrlString.getInstance().getShowsUrl());
    }

    private void setupUI() {
        final Typeface typefaceLight = FontHandler.getInstance().getLightFont(this);
        final Typeface typefaceBold = FontHandler.getInstance().getBoldFont(this);

        // The same fade-out and fade-in animation objects are given to both switchers.
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        showTitle = findViewById(R.id.ShowsTitle);

        // TextSwitcher asks this factory for its two child views and alternates between them. On
        // each setText it fades the old text out and the new text in.
        showTitle.setFactory(new ViewSwitcher.ViewFactory(){
            public View makeView() {
                TextView t = new TextView(getApplicationContext());
                t.setTextColor(getResources().getColor(R.color.white));
                t.setTextSize(18);
                t.setTypeface(typefaceBold);
                return t;
            }
        });

        showTitle.setOutAnimation(out);
        showTitle.setInAnimation(in);

        showDescription = findViewById(R.id.ShowsDescription);
        showDescription.setFactory(new ViewSwitcher.ViewFactory(){
            public View makeView() {
                TextView t = new TextView(getApplicationContext());
                t.setTextColor(getResources().getColor(R.color.white));
                t.setTextSize(16);
                t.setTypeface(typefaceLight);
                return t;
            }
        });

        showDescription.setOutAnimation(out);
        showDescription.setInAnimation(in);
    }

    private void setupNavigationView(ConstraintLayout layout) {
        LayoutInflater navViewInflater = getLayoutInflater();
        // The bar is inflated without a parent and then added to the root layout.
        // NavigationHandler is created afterwards, once the bar is part of the view tree.
        layout.addView(navViewInflater.inflate(R.layout.navigation_bar_view, null));

        navigationHandler = new NavigationHandler(this);
        // Initial focus goes to the shows button, which is also marked selected as the current
        // section, rather than to the banner row.
        navigationHandler.getShowsButton().requestFocus();
        navigationHandler.getShowsButton().setSelected(true);
    }

    private void setupRecyclerView() {

        showsRecyclerView = findViewById(R.id.ShowsRecyclerView);
        showsRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(ShowsRecyclerViewActivity.this);
        // Horizontal orientation puts the banners in one row, so left and right focus moves go
        // from show to show.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        showsRecyclerView.setLayoutManager(layoutManager);

        showsAdapter = new ShowsAdapter();
        showsAdapter.setClickListener(ShowsRecyclerViewActivity.this);

        showsRecyclerView.setAdapter(showsAdapter);
    }

    private void finishCreateAfterRequest() {
        showsAdapter.notifyDataSetChanged();

        // An empty list leaves the title and description unchanged.
        if (showsAdapter.getItemCount() > 0) {
            showTitle.setText(showsAdapter.getItem(0).getTitle());
            showDescription.setText(showsAdapter.getItem(0).getDescription());
        }

    }

    @Override
    public void onItemClick(View view, int position) {
        Show show = showsAdapter.getItem(position);

        Intent intent = new Intent(this, ShowVideosRecyclerViewActivity.class);
        intent.putExtra(Show.SHOW_INTENT_KEY, show);

        startActivity(intent);
    }

    @Override
    public void onItemFocus(View view, int position) {
        // position is the adapter position of the focused banner, so the text follows focus as it
        // moves along the row.
        showTitle.setText(showsAdapter.getItem(position).getTitle());
        showDescription.setText(showsAdapter.getItem(position).getDescription());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventConsumed = false;

        // Back while focus is outside the navigation bar moves focus to the shows button and is
        // consumed. The short-circuit below then skips super.onKeyDown, so the activity stays
        // open. Back with the bar focused, and any other key, gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (navigationHandler.getInFocus() == false) {
                navigationHandler.getShowsButton().requestFocus();
                eventConsumed = true;
            }
        }
        return eventConsumed || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private class ShowsHTTPCallTask extends AsyncTask<String, Void, String> {
        private ArrayList<Show> shows = new ArrayList<>();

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

                for(int i=0; i < jsonArray.length(); i++) {
                    Show show = gson.fromJson(jsonArray.getJSONObject(i).toString(), Show.class);
                    // Shows whose isVisible is false are left out of the row entirely.
                    if (show.isVisible()) {
                        shows.add(show);
                    }
                }

                resultString = "Success";

            } catch (IOException | JSONException e) {
                // On a network or JSON failure the screen stays open with an empty row and a
                // toast, and nothing is retried.
                resultString = "Fail";
            }

            return resultString;
        }

        @Override
        protected void onPostExecute(String result) {
            if(result.equals("Fail")){
                Toast.makeText(ShowsRecyclerViewActivity.this, R.string.shows_http_call_task_error, Toast.LENGTH_SHORT).show();
            }
            else{
                for (Show show : shows) {
                    showsAdapter.addShow(show);
                }
                finishCreateAfterRequest();
            }
        }
    }
}
