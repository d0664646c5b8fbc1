/*
 * Tests of the podcast episode list. The list is started with a Podcast read from the podcast
 * section response, and EpisodeRecycler is polled until it fills. The tests check the date-grouped
 * rows, how a reused row shows a description, which player each episode type opens along with its
 * extras, and paging through a server failure and a retry. Every test first sets the current
 * analytics event, and an unknown podcast id must show the failure toast. The until helper settles
 * repeatedly, and rows flattens the list into header strings and episode ids.
 */
package com.raltalin.lamusica.episode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.analytics.Events;
import com.raltalin.lamusica.handlers.ApiUrlString;
import com.raltalin.lamusica.models.podcast.Podcast;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;
import start.TvHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class EpisodeListActivityTest {

    /**
     * Toast text expected both when a page fails to load and when the podcast is unknown.
     */
    private static final String FAILED = "Failed to load podcast episodes";

    private TvHost tv;

    @Before
    public void setUp() {
        Events.setCurrent("WatchedEditorialVideo"); // as a home video watched before leaves it
        tv = new TvHost();
    }

    @After
    public void tearDown() {
        tv.close();
    }

    @Test
    public void episodesGroupedByDatePagedAndOpenedByTheirType() throws Exception {
        RecyclerView recycler = tv.start("EpisodeListActivity", new Intent().putExtra("podcastToLoad", musicTalk("pod-charla")))
                .findViewById(R.id.episode_recycler);
        EpisodeRecycler list = (EpisodeRecycler) recycler.getAdapter();

        // The first page holds ten episodes, e101 to e110, under four date headers, so 14 items in
        // all.
        until(() -> list.getItemCount() == 14);
        assertEquals(List.of("Music Talk", "Artists talk about their new music."), tv.texts().subList(0, 2));
        assertEquals(List.of("May 6, 2024", "e101", "e102", "e103", "May 3, 2024", "e104", "e105",
                "April 29, 2024", "e106", "e107", "e108", "April 26, 2024", "e109", "e110"), rows(list));
        // a row that showed e102, which has no description, shows e101's
        RecyclerView.ViewHolder row = list.createViewHolder(recycler, list.getItemViewType(2));
        // Binding e102 and then e101 to the same holder checks that whatever the description-less
        // e102 set is undone for e101.
        list.bindViewHolder(row, 2);
        list.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.each_episode_description).getVisibility());

        // e101 has a video, e102 is audio only.
        tv.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // CENTER acts on the focused first episode, e101.
        assertTrue(tv.current() instanceof VideoPlayerActivity);
        Intent video = tv.current().getIntent();
        assertEquals("e101", video.<PodcastEpisode>getParcelableExtra("episodeToPlay").getId());
        assertTrue(video.getBooleanExtra(VideoPlayerActivity.CONTENT_TYPE_EPISODE, false));
        assertEquals("lm-tv-podcast", video.getStringExtra(VideoPlayerActivity.EPISODE_DFP_AD_UNIT));
        // The sponsored flag is passed through to the video player.
        assertTrue(video.getBooleanExtra(VideoPlayerActivity.EPISODE_IS_SPONSORED, false));
        // its 3 s ad and 30 s, then the screen closes on the podcast's session
        tv.waitSeconds(36);
        // After the player closes, the list is in front again and the current analytics event has
        // become the podcast's session.
        assertTrue(tv.current() instanceof EpisodeListActivity);
        assertEquals("PodcastSession", Events.getCurrent());

        // DOWN moves to e102, which opens the audio player instead.
        tv.key(KeyEvent.KEYCODE_DPAD_DOWN);
        tv.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(tv.current() instanceof EpisodePlaybackActivity);
        assertEquals("e102", tv.current().getIntent().<PodcastEpisode>getParcelableExtra("episodeToPlay").getId());
        tv.key(KeyEvent.KEYCODE_BACK);

        // the next page fails while the server is down, and is asked again once it is up
        tv.server.stop();
        // DOWN is pressed until the failure toast appears, for at most 12 presses so the loop
        // always ends.
        for (int i = 0; i < 12 && !FAILED.equals(ShadowToast.getTextOfLatestToast()); i++) {
            tv.key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        StandInServer server = StandInServer.start();
        try {
            // With ten episodes loaded, the next page is asked for at offset 10.
            String nextPage = "GET " + ApiUrlString.getPodcastEpisodes("pod-charla") + "&offset=10";
            for (int i = 0; i < 12 && !server.requests().contains(nextPage); i++) {
                tv.key(KeyEvent.KEYCODE_DPAD_DOWN);
            }
            // 18 = the first 14 items plus the April 22 header and e111 to e113.
            until(() -> list.getItemCount() == 18);
            assertEquals(List.of("April 22, 2024", "e111", "e112", "e113"), rows(list).subList(14, 18));
        } finally {
            // Stopped in finally, so a failed assertion still shuts down the second server.
            server.stop();
        }
    }

    @Test
    public void aPodcastTheServerDoesNotKnowShowsTheFailure() throws Exception {
        // Same podcast JSON, but under an id the server does not answer, so the load fails.
        tv.start("EpisodeListActivity", new Intent().putExtra("podcastToLoad", musicTalk("pod-unknown")));
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
    }

    /** The podcast as the podcast section gets it, the first of the server's list, "Music Talk", under this id. */
    private static Podcast musicTalk(String id) throws Exception {
        // Fetches the podcast section and takes the first entry of "data". Every quoted
        // "pod-charla" in its JSON text is replaced by the given id before Gson reads it, so
        // musicTalk("pod-unknown") yields the same podcast under that id.
        String podcasts = new OkHttpClient().newCall(new Request.Builder()
                .url(ApiUrlString.getPodcastSectionUrl()).build()).execute().body().string();
        return new Gson().fromJson(new JSONObject(podcasts).getJSONArray("data").getJSONObject(0).toString()
                .replace("\"pod-charla\"", "\"" + id + "\""), Podcast.class);
    }

    /** Settles until the check holds: the app's threads can take longer than a settle the first time. */
    private void until(BooleanSupplier check) {
        // At most 20 settles. If the check never holds the loop just stops, and the caller's
        // assertions report the failure.
        for (int i = 0; i < 20 && !check.getAsBoolean(); i++) {
            tv.settle();
        }
    }

    /** The list's rows: date headers and episode ids. */
    private static List<String> rows(EpisodeRecycler list) {
        List<String> rows = new ArrayList<>();
        for (Object row : list.getContentList()) {
            // Headers are plain Strings and episodes become their ids; any other item type would
            // throw ClassCastException.
            rows.add(row instanceof PodcastEpisode ? ((PodcastEpisode) row).getId() : (String) row);
        }
        return rows;
    }
}
