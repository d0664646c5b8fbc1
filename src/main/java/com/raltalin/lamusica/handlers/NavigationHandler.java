/*
 * Wires the navigation bar of whichever Activity passes itself in: the constructor finds the bar
 * layout and its six buttons, gives each a drawable background and a focus listener, then attaches
 * click listeners. Focus on any button slides the bar into place and fades it in, and losing focus
 * slides it up by 200 dp and fades it out, with inFocus keeping the latest state. A section button
 * starts its Activity and finishes the current one unless the current Activity is of the class
 * that listener tests; search opens on top instead. The host layout must contain every view id
 * looked up here.
 */
package com.raltalin.lamusica.handlers;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.raltalin.lamusica.MainActivity;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.analytics.AnalyticsManager;
import com.raltalin.lamusica.analytics.HomeButtons;
import com.raltalin.lamusica.playlists.PlaylistRecyclerViewActivity;
import com.raltalin.lamusica.podcast_section.PodcastSectionActivity;
import com.raltalin.lamusica.radio.RadioStationsRecyclerViewActivity;
import com.raltalin.lamusica.search.SearchRecyclerViewActivity;
import com.raltalin.lamusica.shows.ShowsRecyclerViewActivity;
import com.raltalin.lamusica.video_section.VideoSectionActivity;

public class NavigationHandler {

    /**
     * Host Activity; its views, resources and startActivity are used by every listener.
     */
    private Activity activity;
    private ConstraintLayout navigationLayout;
    private ImageButton homeButton;
    private ImageButton playlistsButton;
    private ImageButton radioButton;
    private ImageButton showsButton;
    private ImageButton podcastButton;
    private ImageButton searchButton;
    /**
     * Last focus value passed to buttonFocusChanged; false until any button's focus first changes.
     */
    private boolean inFocus;


    public NavigationHandler(Activity activity) {
        // The layout is found first because buttonFocusChanged animates it whenever a button's
        // focus changes.
        this.navigationLayout = activity.findViewById(R.id.NavigationBarLayout);
        this.activity = activity;
        // Buttons must be found before setupButtonClickListeners runs, since it sets listeners on
        // these fields.
        setupButtons();
        setupButtonClickListeners();
    }
    private void setupButtons() {
        //setup home button
        this.homeButton = activity.findViewById(R.id.NavigationBarHomeButton);
        homeButton.setBackgroundResource(R.drawable.home_button);
        // All six buttons share this focus handling, so moving focus between two buttons fires a
        // loss then a gain, and the later animate call replaces the earlier one, leaving the bar
        // shown.
        homeButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                buttonFocusChanged(hasFocus);
            }
        });

        //setup playlist button
        this.playlistsButton = activity.findViewById(R.id.NavigationBarPlaylistsButton);
        playlistsButton.setBackgroundResource(R.drawable.playlists_button);
        playlistsButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                buttonFocusChanged(hasFocus);
            }
        });

        //setup radio button
        this.radioButton = activity.findViewById(R.id.NavigationBarRadioButton);
        radioButton.setBackgroundResource(R.drawable.radio_button);
        radioButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                buttonFocusChanged(hasFocus);
            }
        });

        //setup shows button
        this.showsButton = activity.findViewById(R.id.NavigationBarShowsButton);
        showsButton.setBackgroundResource(R.drawable.videos_button);
        showsButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                buttonFocusChanged(hasFocus);
            }
        });

        //setup podcast button
        podcastButton = activity.findViewById(R.id.NavigationBarPodcastButton);
        podcastButton.setBackgroundResource(R.drawable.podcast_button);
        podcastButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                buttonFocusChanged(hasFocus);
            }
        });

        //setup search button
        searchButton = activity.findViewById(R.id.NavigationBarSearchButton);
        searchButton.setBackgroundResource(R.drawable.search_button);
        searchButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                buttonFocusChanged(hasFocus);
            }
        });
    }

    public ImageButton getHomeButton() {
        return this.homeButton;
    }

    public ImageButton getPlaylistsButton() {
        return this.playlistsButton;
    }

    public ImageButton getRadioButton() {
        return this.radioButton;
    }

    public ImageButton getShowsButton() {
        return this.showsButton;
    }

    public ImageButton getPodcastButton() {
        return podcastButton;
    }

    public boolean getInFocus() {
        return inFocus;
    }

    public void buttonFocusChanged(boolean hasFocus) {
        // Converts -200 dp to pixels for the screen density, e.g. at density 2.0 the hidden bar
        // sits 400 px up.
        float displacement = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -200, activity.getResources().getDisplayMetrics());
        // Set before animating, so getInFocus reports the new state at once, even while the bar is
        // still moving.
        inFocus = hasFocus;
        if (hasFocus) {
            // Both animations run 500 ms; translationY 0 puts the bar back at its laid-out
            // position.
            navigationLayout.animate().translationY(0).alpha(1.0f).setDuration(500);
        } else {
            navigationLayout.animate().translationY(displacement).alpha(0.0f).setDuration(500);
        }
    }

    private void setupButtonClickListeners() {

        //setup home button click listener
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exact class comparison stops a tap from relaunching the screen already
                // shown.
                if (activity.getClass() != MainActivity.class) {
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    // Finishing the current Activity keeps it out of the back stack, so section
                    // switches replace the screen rather than pile up.
                    activity.finish();
                    // Analytics are recorded only when a switch actually happened.
                    AnalyticsManager.menuSelected(HomeButtons.HOME);
                }
            }
        });

        //setup playlist button click listener
        playlistsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.getClass() != PlaylistRecyclerViewActivity.class) {
                    activity.startActivity(new Intent(activity, PlaylistRecyclerViewActivity.class));
                    activity.finish();
                    AnalyticsManager.menuSelected(HomeButtons.PLAYLISTS);
                }
            }
        });

        // setup radio button click listener
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activity.getClass() != RadioStationsRecyclerViewActivity.class) {
                    activity.startActivity(new Intent(activity, RadioStationsRecyclerViewActivity.class));
                    activity.finish();
                    AnalyticsManager.menuSelected(HomeButtons.RADIO);
                }
            }
        });

        // setup shows button click listener
        showsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.getClass() != ShowsRecyclerViewActivity.class) {
                    activity.startActivity(new Intent(activity, VideoSectionActivity.class));
                    activity.finish();
                    AnalyticsManager.menuSelected(HomeButtons.VIDEOS);
                }
            }
        });


        // setup Podcast button click listener
        podcastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.getClass() != PodcastSectionActivity.class) {
                    activity.startActivity(new Intent(activity, PodcastSectionActivity.class));
                    activity.finish();
                }
            }
        });

        //setup search button click listener
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search starts on every tap, even from the search screen, and the current
                // Activity is not finished, so it stays beneath search.
                activity.startActivity(new Intent(activity, SearchRecyclerViewActivity.class));
            }
        });
    }

}
