/*
 * Plays the audio-only episode e113 in EpisodePlaybackActivity with a sponsored ad unit. The test
 * checks that the cover loads, the ad is requested and its view is shown, and the audio URL is not
 * requested until the 3 s ad has ended. Then the play/pause button is pressed: after the first
 * press 20 s pass without the screen finishing, and after the second the remaining 15 s end the
 * episode and finish the screen.
 */
package com.raltalin.lamusica.episode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.handlers.ApiUrlString;
import com.raltalin.lamusica.models.podcast.PodcastEpisode;
import com.raltalin.lamusica.videos.VideoPlayerActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import start.TvHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class EpisodePlaybackActivityTest {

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
    public void playsTheEpisodeAfterItsPrerollAndClosesAtItsEnd() throws Exception {
        // e113 "Season opener" of the sponsored "Music Talk", audio only, 15 s, as the episode list gets it.
        String page = new OkHttpClient().newCall(new Request.Builder()
                .url(ApiUrlString.getPodcastEpisodes("pod-charla") + "&offset=12").build()).execute().body().string();
        // The first entry of the offset-12 page is e113.
        PodcastEpisode e113 = new Gson().fromJson(
                new JSONObject(page).getJSONArray("data").getJSONObject(0).toString(), PodcastEpisode.class);
        // The extras mirror what the episode list passes for an audio episode: isContentVideo
        // false, the ad unit, and the sponsored flag.
        Activity player = tv.start("EpisodePlaybackActivity", new Intent()
                .putExtra("episodeToPlay", e113).putExtra("isContentVideo", false)
                .putExtra(VideoPlayerActivity.EPISODE_DFP_AD_UNIT, "lm-tv-podcast")
                .putExtra(VideoPlayerActivity.EPISODE_IS_SPONSORED, true));
        View ad = player.findViewById(R.id.episode_ad_player);
        ImageView cover = player.findViewById(R.id.episodePlayerImageView);
        String audio = "GET https://audio.radio-app.example/content/e113.m4a";
        // The ad unit shows up as the iu parameter of the ad request. The trailing "&" makes a
        // longer unit name that starts with the same text not count.
        BooleanSupplier adAsked = () -> tv.server.requests().stream().anyMatch(r -> r.contains("iu=lm-tv-podcast&"));

        // The app's threads can take longer than one settle the first time they run.
        for (int i = 0; i < 20 && (cover.getDrawable() == null || !adAsked.getAsBoolean()); i++) {
            tv.settle();
        }
        assertTrue(tv.texts().contains("Season opener"));
        assertNotNull(cover.getDrawable());
        assertTrue(adAsked.getAsBoolean());
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The audio must not be requested while the preroll plays.
        assertFalse(tv.server.requests().contains(audio));

        tv.waitSeconds(3);
        assertEquals(View.GONE, ad.getVisibility());
        assertTrue(tv.server.requests().contains(audio));

        tv.click("episodePlayerPlayPauseButton", 1);
        tv.waitSeconds(20);
        // Twenty seconds outlast the 15 s episode, so not finishing shows the first click paused
        // playback.
        assertFalse(player.isFinishing());

        tv.click("episodePlayerPlayPauseButton", 1);
        tv.waitSeconds(15);
        // After the second click resumes playback, the episode ends within 15 s and the screen
        // finishes.
        assertTrue(player.isFinishing());
    }
}
