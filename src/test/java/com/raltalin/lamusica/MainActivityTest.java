/*
 * Robolectric tests of the home screen on a TV configuration, driven through a TvHost that
 * launches activities, sends D-pad keys, lets time pass and records each request its server gets
 * as a "METHOD URL" line. Each test gets a fresh TvHost, and close() shuts it down afterwards. The
 * tests cover a failed first load, the rows filled for the nearest location and their reload after
 * ten minutes, a reload that lands after the screen saved its state, the international fallback,
 * and what each kind of card opens. Three helpers read state back: rowTitles reads the row headers
 * from the RowsFragment adapter, held reads every child of a header TextSwitcher, and assertOpened
 * reads the last homepage-open analytics log line.
 */
package com.raltalin.lamusica;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.raltalin.lamusica.handlers.FontHandler;
import com.raltalin.lamusica.models.homeModels.Card;
import com.raltalin.lamusica.models.homeModels.CardGroup;
import com.raltalin.lamusica.models.videoModels.Video;
import com.raltalin.lamusica.playlists.PlaylistPlayerActivity;
import com.raltalin.lamusica.radio.RadioPlayerActivity;
import com.raltalin.lamusica.videos.VideoPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;
import start.TvHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class MainActivityTest {

    /**
     * Prefix of the recorded request line for a home card-group fetch. Tests append a group id to
     * it and look for the result in the server's request log.
     */
    private static final String HOME = "GET https://cards.radio-app.example/tv/";

    /**
     * JUnit builds a new test instance per test method, so each test starts from its own host and
     * server.
     */
    private final TvHost tv = new TvHost();

    @After
    public void close() {
        tv.close();
    }

    /** The server is down, so no rows come to take the focus and the home load fails. */
    @Test
    public void launchShowsNavigationBarFontsAndHomeLoadError() {
        // The server is stopped before launch, so the first card-group request already fails.
        tv.server.stop();
        Activity home = tv.launch();
        View homeButton = home.findViewById(R.id.NavigationBarHomeButton);
        // The navigation bar must be a direct child of MainLayout, not nested deeper.
        assertSame(home.findViewById(R.id.MainLayout), home.findViewById(R.id.NavigationBarLayout).getParent());
        assertTrue(homeButton.isFocused());
        assertTrue(homeButton.isSelected());
        TextSwitcher title = home.findViewById(R.id.MainTitleTextSwitcher);
        // assertSame requires the very Typeface instance that the FontHandler singleton hands out,
        // not just an equal one.
        assertSame(FontHandler.getInstance().getBoldFont(home), ((TextView) title.getChildAt(0)).getTypeface());
        assertEquals(home.getString(R.string.home_card_groups_call_task_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Miami is nearest, though New York is listed first; a resume ten minutes later reloads the rows.
     */
    @Test
    public void nearestLocationFillsRowsAndReloadsTenMinutesLater() throws Exception {
        Activity home = tv.launch();
        // These are the first-load rows. The later tests expect different titles after a reload,
        // which tells the two loads apart.
        assertEquals(Arrays.asList("Watch Now", "Radio Stations", "Playlists"), rowTitles(home));
        assertTrue(tv.texts().containsAll(Arrays.asList("La Musica Live", "Bachata Unplugged", "Retired Station")));
        tv.waitSeconds(0.5);

        // DOWN leaves the navigation bar for the first row, and RIGHT moves from its first card
        // (vlive) to the second (v01), which fills the headers and requests v01's large image.
        tv.key(KeyEvent.KEYCODE_DPAD_DOWN);
        tv.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(held(home, R.id.MainTitleTextSwitcher).contains("Salsa Night Session"));
        assertTrue(held(home, R.id.MainDescriptionTextSwitcher).contains("Live from the studio"));
        assertTrue(tv.server.requests().contains("GET https://img.radio-app.example/card/v01-large.jpg"));

        // Ten minutes on the looper clock make the next resume of home reload its rows. Opening
        // the player and coming back with BACK supplies that pause and resume.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10));
        tv.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(tv.current() instanceof VideoPlayerActivity);
        tv.key(KeyEvent.KEYCODE_BACK);
        // assertSame shows that the same home instance came back to the front, not a new one.
        assertSame(home, tv.current());
        assertEquals(Arrays.asList("Top Videos", "Stations"), rowTitles(home));
        assertTrue(tv.server.requests().contains(HOME + "5b682fc8d379cb1b49a2d82e"));
    }

    /** The user leaves while a reload is on its way: the rows it brings replace the old ones all the same. */
    @Test
    public void aReloadLandingAfterTheScreenSavedItsStateReplacesTheRows() {
        // The activity is built through a controller rather than the host, so that pause, save and
        // stop can be driven one step at a time.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        tv.settle();
        assertEquals(Arrays.asList("Watch Now", "Radio Stations", "Playlists"), rowTitles(home.get()));
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10));
        // From here on, background tasks are held in this list instead of running, so the reload
        // started by the resume waits until the test runs it.
        List<Runnable> held = tv.holdTasks();
        home.pause().resume();
        // The screen saves its state and stops before the held reload runs, which is the case
        // under test.
        home.pause().saveInstanceState(new Bundle()).stop();
        // Runs the first held task, the reload, only after the state was saved.
        held.remove(0).run();
        tv.settle();
        assertEquals(Arrays.asList("Top Videos", "Stations"), rowTitles(home.get()));
        // The controller-built activity is destroyed explicitly at the end.
        home.destroy();
    }

    /** The location chain fails (server down); the international home it falls back to is held until a server is up. */
    @Test
    public void failedLocationLoadsInternationalHome() {
        // A synchronized list, because tasks may be handed to this executor from threads other
        // than the test's own.
        List<Runnable> held = Collections.synchronizedList(new ArrayList<>());
        // From here on, AsyncTasks are only queued in held, so the fallback home load does not run
        // before a server is up again.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        tv.server.stop();
        Activity home = tv.launch();
        // A new server is started after the location chain failed, so only the held fallback
        // request reaches it.
        StandInServer server = StandInServer.start();
        try {
            // Runs the first queued task, the international home load, against the new server.
            held.get(0).run();
            tv.settle();
            assertEquals(Arrays.asList("Top Videos", "Stations"), rowTitles(home));
            // Only the first request is checked. It must be the card-group fetch for the fallback
            // id.
            assertEquals(Collections.singletonList(HOME + "5b682fc8d379cb1b49a2d82e"), server.requests().subList(0, 1));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the second server running.
            server.stop();
        }
    }

    /**
     * Walks the home rows card by card. The first card (vlive) opens the video player as a live
     * stream with no card group. The second (v01) opens it with the whole row, vlive, v01 and v02,
     * as its up-next group. The next card keeps home in front and is only logged. The radio row
     * opens the radio player, a card whose fetch fails shows an error toast, and the playlist row
     * opens the playlist player.
     */
    @Test
    public void homeCardsOpenTheirContent() {
        Activity home = tv.launch();
        tv.waitSeconds(0.5);
        tv.key(KeyEvent.KEYCODE_DPAD_DOWN);
        tv.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent intent = tv.current().getIntent();
        assertTrue(tv.current() instanceof VideoPlayerActivity);
        assertTrue(intent.getBooleanExtra(Card.LIVESTREAM_INTENT_KEY, false));
        assertNull(intent.getSerializableExtra(CardGroup.CARDGROUP_INTENT_KEY));
        assertOpened("vlive", "video");

        tv.key(KeyEvent.KEYCODE_BACK);
        tv.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        tv.key(KeyEvent.KEYCODE_DPAD_CENTER);
        intent = tv.current().getIntent();
        assertEquals("v01", ((Video) intent.getSerializableExtra(Video.VIDEO_INTENT_KEY)).getId());
        List<String> upNext = new ArrayList<>();
        for (Card card : ((CardGroup) intent.getSerializableExtra(CardGroup.CARDGROUP_INTENT_KEY)).getCards()) {
            upNext.add(card.getId());
        }
        assertEquals(Arrays.asList("vlive", "v01", "v02"), upNext);
        assertFalse(intent.hasExtra(Card.LIVESTREAM_INTENT_KEY));

        tv.key(KeyEvent.KEYCODE_BACK);
        tv.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        tv.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Home stays in front, yet the open is still logged with rowType video.
        assertSame(home, tv.current());
        assertOpened("contest-summer", "video");

        tv.key(KeyEvent.KEYCODE_DPAD_DOWN);
        tv.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(tv.current() instanceof RadioPlayerActivity);
        assertOpened("mega-979", "radio");

        tv.key(KeyEvent.KEYCODE_BACK);
        tv.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Three RIGHT presses reach the card whose content call fails, so home stays and shows the
        // card HTTP error toast.
        tv.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        tv.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        tv.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertSame(home, tv.current());
        assertEquals(home.getString(R.string.card_http_call_task_error), ShadowToast.getTextOfLatestToast());

        tv.key(KeyEvent.KEYCODE_DPAD_DOWN);
        tv.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(tv.current() instanceof PlaylistPlayerActivity);
        assertOpened("pl-salsa", "playlist");
    }

    private static List<String> rowTitles(Activity home) {
        // Finds the RowsFragment through the platform fragment manager by the tag "RowsFragment".
        // The cast assumes every row is a ListRow, and any other row type would throw
        // ClassCastException.
        ObjectAdapter rows = ((RowsFragment) home.getFragmentManager().findFragmentByTag("RowsFragment")).getAdapter();
        List<String> titles = new ArrayList<>();
        // Titles come back in adapter order, which is the order the rows are shown.
        for (int i = 0; i < rows.size(); i++) {
            titles.add(((ListRow) rows.get(i)).getHeaderItem().getName());
        }
        return titles;
    }

    /**
     * The texts a header switcher holds. Robolectric's ViewAnimator shadow keeps its own child index,
     * so after the first switch the newest text may sit in a hidden child.
     */
    private static List<String> held(Activity home, int switcherId) {
        ViewGroup switcher = home.findViewById(switcherId);
        List<String> texts = new ArrayList<>();
        // The texts come in child-index order, not in the order they were shown.
        for (int i = 0; i < switcher.getChildCount(); i++) {
            texts.add(((TextView) switcher.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * Fails unless the last "OpenedHomepageItem " line logged under AnalyticsManager holds both
     * JSON pairs. For example, contentId "vlive" and rowType "video" need "contentID":"vlive" and
     * "rowType":"video" in that line.
     */
    private static void assertOpened(String contentId, String rowType) {
        // Stays empty when no such line was logged, so the check below fails.
        String last = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsManager")) {
            if (item.msg.startsWith("OpenedHomepageItem ")) {
                last = item.msg;
            }
        }
        // The line itself is the failure message, so a mismatch shows what was actually logged.
        assertTrue(last, last.contains("\"contentID\":\"" + contentId + "\"") && last.contains("\"rowType\":\"" + rowType + "\""));
    }
}
