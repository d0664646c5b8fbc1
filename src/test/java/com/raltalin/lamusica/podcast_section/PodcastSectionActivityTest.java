/*
 * Opens the podcast section against the test server and waits until both podcast titles appear. It
 * checks the single podcasts request, then clicks the second title. That click must open
 * EpisodeListActivity with the podcast as a Parcelable extra under podcastToLoad.
 */
package com.raltalin.lamusica.podcast_section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.raltalin.lamusica.episode.EpisodeListActivity;
import com.raltalin.lamusica.models.podcast.Podcast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import start.TvHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class PodcastSectionActivityTest {

    private TvHost tv;

    @Before
    public void setUp() {
        tv = new TvHost();
    }

    @After
    public void tearDown() {
        tv.close();
    }

    @Test
    public void podcastsFillTheGridAndAClickOpensTheEpisodeList() throws Exception {
        tv.start("PodcastSectionActivity", new Intent());
        List<String> podcasts = List.of("Music Talk", "Stories Behind the Songs");
        // The app's threads can take longer than one settle the first time they run.
        for (int i = 0; i < 20 && !tv.texts().containsAll(podcasts); i++) {
            tv.settle();
        }
        assertTrue(tv.texts().containsAll(podcasts));
        // The exact request line pins the page_size the screen asks for.
        assertTrue(tv.server.requests().contains("GET https://api.radio-app.example/audio/content/podcasts?page_size=100"));

        // The second title is the second podcast, whose id is pod-historias.
        tv.click("each_video_title", 2);

        assertTrue(tv.current() instanceof EpisodeListActivity);
        Podcast podcast = tv.current().getIntent().getParcelableExtra("podcastToLoad");
        assertEquals("pod-historias", podcast.get_id().getOid());
    }
}
