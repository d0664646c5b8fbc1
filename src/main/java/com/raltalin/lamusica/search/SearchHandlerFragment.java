/*
 * A Leanback search box that turns typed queries into searches whose results are shown by the host
 * SearchRecyclerViewActivity rather than in the fragment's own rows. Both text changes and submits
 * store the query in one shared SearchRunnable and post it after a 500 ms pause, replacing any
 * pending post, so only the last query of a burst is searched. pullMoreResults posts the same
 * runnable at once to fetch the next page. A timer puts focus on the text editor two seconds after
 * each resume.
 */
package com.raltalin.lamusica.search;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.app.SearchFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.SearchBar;
import androidx.leanback.widget.SpeechOrbView;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.analytics.AnalyticsManager;

import java.util.Timer;
import java.util.TimerTask;

public class SearchHandlerFragment extends SearchFragment  implements SearchFragment.SearchResultProvider {

    /**
     * Debounce delay: keys at 0 ms and 300 ms lead to a single search at 800 ms, for the second
     * query.
     */
    private static final int SEARCH_DELAY_MS = 500;

    private SearchRecyclerViewActivity searchRecyclerViewActivity;
    private Handler mHandler = new Handler();
    private String TAG = "SpeechError";
    /**
     * One instance serves every post, so removeCallbacks can find and drop the pending one.
     */
    private SearchRunnable searchRunnable;


    TextView searchTextView;
    Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supplying a callback replaces the fragment's built-in speech recognizer. No recognizer
        // runs, so the bar leaves recognition mode at once, or it would ignore typed text.
        setSpeechRecognitionCallback(() -> {
            // A start posted before the screen was recreated can come after this view is gone.
            if (getView() == null) {
                return;
            }
            SearchBar searchBar = getView().findViewById(R.id.lb_search_bar);
            mHandler.post(searchBar::stopRecognition);
        });

        setSearchResultProvider(this);
        // A fragment the system recreates is attached again without setSearchRecyclerViewActivity.
        searchRecyclerViewActivity = (SearchRecyclerViewActivity) getActivity();
        searchRunnable = new SearchRunnable();
        searchRunnable.setSearchRecyclerViewActivity(searchRecyclerViewActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view =  super.onCreateView(inflater, container, savedInstanceState);
        SpeechOrbView speechOrbView  = view.findViewById(R.id.lb_search_bar_speech_orb);
        speechOrbView.setFocusable(false);
        // The orb is made unfocusable and fully transparent, so D-pad focus cannot land on an
        // invisible control.
        speechOrbView.setAlpha(0);

        searchTextView = view.findViewById(R.id.lb_search_text_editor);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (timer != null) {
            // Cancelling any earlier timer keeps repeated resumes from stacking focus requests.
            timer.cancel();
        }
        timer = new Timer();
        // The Timer fires on its own thread, so SetTimer hands the focus change to the UI thread.
        timer.schedule(new SetTimer(), 2000);
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        // A new, empty adapter is returned each time, so the fragment's own result rows stay
        // empty.
        return new ArrayObjectAdapter();
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        AnalyticsManager.setSearchQuery(newQuery);
        // A cleared box posts nothing and leaves the earlier results on screen.
        if (!TextUtils.isEmpty(newQuery)) {
            searchRunnable.setSearchQuery(newQuery);
            mHandler.removeCallbacks(searchRunnable);
            // Start a new search after the interval
            mHandler.postDelayed(searchRunnable, SEARCH_DELAY_MS);

        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.d("AnalyticsManager", "onQueryTextSubmit : " + query);
        AnalyticsManager.setSearchQuery(query);
        if (!TextUtils.isEmpty(query)) {
            searchRunnable.setSearchQuery(query);
            mHandler.removeCallbacks(searchRunnable);
            // Start a new search after the interval
            mHandler.postDelayed(searchRunnable, SEARCH_DELAY_MS);

        }
        return true;
    }

    public void pullMoreResults() {
        // Posted with no delay and the query unchanged, so SearchRunnable treats this run as a
        // request for the next page.
        mHandler.post(searchRunnable);
    }


    public void setSearchRecyclerViewActivity(SearchRecyclerViewActivity searchRecyclerViewActivity) {
        this.searchRecyclerViewActivity = searchRecyclerViewActivity;
    }


    @Override
    public void onPause() {
        Log.d("keyCheck", "onPause: ");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d("keyCheck", "onDestroy: ");
        super.onDestroy();
        // Drops a search still waiting in the handler so that it does not run after the fragment
        // is destroyed.
        mHandler.removeCallbacks(searchRunnable);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private class SetTimer extends TimerTask{
        @Override
        public void run() {
            searchRecyclerViewActivity.runOnUiThread(()->{
                searchTextView.requestFocus();

            });
        }
    }
}
