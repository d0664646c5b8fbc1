/*
 * Exercises the playlist grid screen: the featured, genres and moods tabs, the DJ tab, opening a
 * playlist, and the toasts for failed fetches. holdTasks keeps background tasks back so the test
 * can run them by hand and see the grid still empty before the main-thread posts arrive. playlists
 * reads the ids out of the grid's PlaylistAdapter, and grid returns the RecyclerView itself.
 */
package com.raltalin.lamusica.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.models.playlistModels.Playlist;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import start.TvHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class PlaylistRecyclerViewActivityTest {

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
    public void tabsFillTheGridOnceAndAPlaylistOpensThePlayer() throws Exception {
        // The featured request is held, then run here: the playlists reach the shown adapter on the main thread only.
        List<Runnable> held = tv.holdTasks();
        tv.start("PlaylistRecyclerViewActivity", new Intent());
        // The first held task is the featured fetch; running it alone leaves the grid empty until
        // runTasks delivers its post.
        held.remove(0).run();
        assertEquals(List.of(), playlists());
        tv.runTasks();
        tv.settle();
        assertEquals(List.of("pl-salsa", "pl-workout", "pl-broken"), playlists());
        tv.click("PlaylistRecyclerViewGenresButton", 1);
        assertEquals(List.of("pl-salsa", "pl-bachata"), playlists());
        tv.click("PlaylistRecyclerViewMoodsButton", 1);
        assertEquals(List.of("pl-workout", "pl-romance"), playlists());
        tv.click("PlaylistRecyclerViewFeaturedButton", 1);
        // Returning to featured and then genres again must reuse what was loaded: the loop below
        // finds a single request per tab.
        tv.click("PlaylistRecyclerViewGenresButton", 1);
        assertEquals(List.of("pl-salsa", "pl-bachata"), playlists());
        for (String tab : new String[]{"featured", "genres", "moods"}) {
            // The tab name is the assertion message, so a failure names the tab that was fetched
            // again.
            assertEquals(tab, 1, tv.server.requests().stream().filter(r -> r.contains("/content/" + tab + "?")).count());
        }

        tv.click("PlaylistRecyclerViewDJButton", 1);
        DJAdapter djs = (DJAdapter) grid().getAdapter();
        assertEquals(2, djs.getItemCount());
        // The DJ at index 1, the second card, is dj-leo.
        assertEquals("dj-leo", djs.getItem(1).getDJId());
        // a second pick while the first DJ's playlists are on their way is ignored
        held = tv.holdTasks();
        // First click on the second image (dj-leo), then on the first; a held size of 1 shows the
        // second click queued no fetch.
        tv.click("ItemDJImage", 2);
        tv.click("ItemDJImage", 1);
        assertEquals(1, held.size());
        tv.runTasks();
        held.remove(0).run();
        tv.settle();
        // Only dj-leo's playlist shows, so the first pick is the one that counted.
        assertEquals(List.of("pl-dj-leo-1"), playlists());

        tv.click("ItemPlaylistImage", 1);
        assertTrue(tv.current() instanceof PlaylistPlayerActivity);
        // The player receives the playlist as a Serializable extra under PLAYLIST_INTENT_KEY.
        Playlist playlist = (Playlist) tv.current().getIntent().getSerializableExtra(Playlist.PLAYLIST_INTENT_KEY);
        assertEquals("pl-dj-leo-1", playlist.getPlaylistId());
    }

    @Test
    public void failedFetchesShowTheirToasts() throws Exception {
        tv.start("PlaylistRecyclerViewActivity", new Intent());
        // The server stops after the first screen has loaded, so only the DJ fetch and the second
        // start's fetch fail.
        tv.server.stop();
        tv.click("PlaylistRecyclerViewDJButton", 1);
        assertEquals("Could not load the DJs.", ShadowToast.getTextOfLatestToast());
        assertTrue(tv.current().findViewById(R.id.PlaylistRecyclerViewDJButton).isEnabled()); // the tabs work again
        tv.start("PlaylistRecyclerViewActivity", new Intent());
        // A fresh screen started with no server fails its first playlist fetch.
        assertEquals("Could not load the playlists.", ShadowToast.getTextOfLatestToast());
        assertTrue(tv.current().findViewById(R.id.PlaylistRecyclerViewGenresButton).isEnabled());
    }

    private RecyclerView grid() {
        return tv.current().findViewById(R.id.PlaylistRecyclerView);
    }

    private List<String> playlists() {
        // The cast fails if the grid holds another adapter, such as the DJAdapter after the DJ
        // tab.
        PlaylistAdapter adapter = (PlaylistAdapter) grid().getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItem(i).getPlaylistId());
        }
        return ids;
    }
}
