/*
 * Drives the search screen. It covers typing into the leanback search box, the delayed search
 * request, the results grid, opening each kind of result, paging, and a search box restored after
 * recreation. typeInSearchBox waits for the editor to take focus before typing, until settles
 * while a check is false, and open hands a result to the screen and waits for the next screen.
 * Besides the views, the checked outputs are the test server's request lines and AnalyticsManager
 * log lines.
 */
package com.raltalin.lamusica.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.leanback.widget.SearchEditText;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.models.playlistModels.Playlist;
import com.raltalin.lamusica.models.radioModels.Radio;
import com.raltalin.lamusica.models.videoModels.Video;
import com.raltalin.lamusica.playlists.PlaylistPlayerActivity;
import com.raltalin.lamusica.radio.RadioPlayerActivity;
import com.raltalin.lamusica.videos.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import start.TvHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class SearchTest {

    /**
     * Prefix of a logged search request; tests append the query, page and pagesize.
     */
    private static final String SEARCH = "GET https://api.radio-app.example/v1/common/search?q=";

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
    public void typedTextIsSearchedAndAResultOpensItsPlayer() throws Exception {
        List<Runnable> held = tv.holdTasks();
        SearchRecyclerViewActivity search = typeInSearchBox("Encore");
        // Nothing is held right after typing: the search has not started yet.
        assertTrue(held.isEmpty());

        // The wait lets the typed query's search start; it is held and then run by hand below.
        tv.waitSeconds(0.5);
        // the search runs here, and its results reach the grid on the main thread only
        held.remove(0).run();
        // The results have been fetched but not yet posted to the grid.
        assertEquals(0, search.getSearchAdapter().getItemCount());
        tv.runTasks();
        until(() -> tv.texts().size() == 3);
        // A new query asks page 1 with 16 results per page.
        assertTrue(tv.server.requests().contains(SEARCH + "Encore&page=1&pagesize=16"));
        assertEquals(List.of("Encore", "videos", "Encore"), tv.texts());

        tv.click("each_search_title", 1);
        assertTrue(tv.current() instanceof VideoPlayerActivity);
        assertEquals("v34", ((Video) tv.current().getIntent().getSerializableExtra(Video.VIDEO_INTENT_KEY)).getId());
        // The click logs a SearchQuery event with the query, the kind, the result's position and
        // its id.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsManager").stream().anyMatch(log -> log.msg.equals(
                "SearchQuery {\"query\":\"Encore\",\"contentType\":\"video\",\"itemNumber\":0,"
                        + "\"contentTitle\":\"Encore\",\"contentID\":\"v34\"}")));
    }

    @Test
    public void aServerFailureShowsServerErrorAndClosesTheScreen() throws Exception {
        Activity search = typeInSearchBox("error");
        tv.waitSeconds(0.5);
        // until gives up after 20 settles; the assertion below then reports it.
        until(search::isFinishing);

        assertTrue(search.isFinishing());
        assertEquals(search.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stationPlaylistAndPodcastResultsOpenTheirPlayers() throws Exception {
        SearchRecyclerViewActivity search = typeInSearchBox("or");
        tv.waitSeconds(0.5);
        // The query "or" returns ten results.
        until(() -> search.getSearchAdapter().getItemCount() == 10);
        // Six videos, then Amor 93.1, Workout, DJ Leo: Reggaeton Hour, Stories Behind the Songs.
        open(search, 6);
        assertEquals("Amor 93.1", ((Radio) tv.current().getIntent().getSerializableExtra(Radio.RADIO_INTENT_KEY)).getTitle());
        // Back closes the player, so the next open starts from the search screen.
        tv.key(KeyEvent.KEYCODE_BACK);
        open(search, 7);
        assertEquals("pl-workout", playlistOpened().getPlaylistId());
        tv.key(KeyEvent.KEYCODE_BACK);
        // A podcast result opens the playlist player with the podcast's own playlist id.
        open(search, 9);
        assertEquals("pod-historias-ed", playlistOpened().getPlaylistId());
    }

    @Test
    public void theSameQueryAgainAsksTheNextPageAndANewQueryTheFirst() throws Exception {
        SearchRecyclerViewActivity search = typeInSearchBox("or");
        tv.waitSeconds(0.5);
        until(() -> search.getSearchAdapter().getItemCount() == 10);

        // Ten results, four a row: the last row starts at 6.
        search.pullMoreResultsIfNeeded(5);
        tv.settle();
        assertEquals(1, search.getPage());
        search.pullMoreResultsIfNeeded(6);
        until(() -> tv.server.requests().contains(SEARCH + "or&page=2&pagesize=16"));
        assertEquals(2, search.getPage());
        // Exactly two requests for "or", page 1 and page 2, none repeated.
        assertEquals(2, tv.server.requests().stream().filter(r -> r.startsWith(SEARCH + "or&")).count());

        // Typing k makes the query "ork", a different query, so the page goes back to 1.
        tv.type("k");
        tv.waitSeconds(0.5);
        until(() -> tv.texts().size() == 3);
        assertEquals(1, search.getPage());
        assertEquals(List.of("Workout", "playlists", "ork"), tv.texts());
    }

    /** The search box that the system restores with a recreated screen searches for it too. */
    @Test
    public void aRestoredSearchBoxStillSearches() throws Exception {
        // recreate() destroys and rebuilds the screen, so the fragment found below is the one the
        // system restored.
        ActivityController<SearchRecyclerViewActivity> screen = Robolectric.buildActivity(SearchRecyclerViewActivity.class).setup().recreate();
        SearchRecyclerViewActivity search = screen.get();
        // The search handler is the first fragment in the platform fragment manager.
        SearchHandlerFragment restored = (SearchHandlerFragment) search.getFragmentManager().getFragments().get(0);
        // Calls the text listener directly, since the restored fragment's listener is what is
        // under test.
        restored.onQueryTextChange("Encore");
        tv.waitSeconds(0.5);
        until(() -> search.getSearchAdapter().getItemCount() == 1);
        assertEquals("v34", search.getSearchAdapter().getItem(0).get_id());
        // The screen was built outside tv, so it is taken down here.
        screen.pause().stop().destroy();
    }

    /**
     * Opens the search screen, waits for its editor's focus (2 s of real time) and types. The waits
     * also play the search bar's start of speech recognition (300 ms, it empties the editor).
     */
    private SearchRecyclerViewActivity typeInSearchBox(String text) throws Exception {
        Activity search = tv.start("SearchRecyclerViewActivity", new Intent());
        // Up to 10 half-second waits, about 5 s, enough for the 2 s focus delay and the 300 ms
        // clearing of the editor before typing.
        int waits = 0;
        do {
            tv.waitSeconds(0.5);
        } while (!(search.getWindow().getDecorView().findFocus() instanceof SearchEditText) && ++waits < 10);
        tv.type(text);
        return (SearchRecyclerViewActivity) search;
    }

    private void open(SearchRecyclerViewActivity search, int position) {
        // Hands the item and its position to the screen's click handler directly, then waits until
        // a new screen is current.
        search.onItemClick(search.getSearchAdapter().getItem(position), position);
        until(() -> tv.current() != search);
    }

    /** Settles until the check holds: the app's threads can take longer than a settle the first time. */
    private void until(BooleanSupplier check) {
        // At most 20 settles; it does not fail by itself, so the caller's assertion reports a
        // check that never held.
        for (int i = 0; i < 20 && !check.getAsBoolean(); i++) {
            tv.settle();
        }
    }

    private Playlist playlistOpened() {
        // Playlist and podcast results both open PlaylistPlayerActivity with a Playlist extra.
        assertTrue(tv.current() instanceof PlaylistPlayerActivity);
        return (Playlist) tv.current().getIntent().getSerializableExtra(Playlist.PLAYLIST_INTENT_KEY);
    }
}
