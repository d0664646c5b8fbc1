/*
 * Drives the shows strip, then a show's video grid, through TvHost, holding each AsyncTask so the
 * test chooses when a request runs. Running a held task does its background part on the test
 * thread, but its result reaches an adapter only once settle idles the main looper.
 */
package com.raltalin.lamusica.shows;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.models.showModels.Show;
import com.raltalin.lamusica.models.videoModels.Video;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import start.TvHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class ShowsTest {
    private static final String PAGE_2 = "GET https://api.radio-app.example/api/videos?show=show-cabina&page=2&pagesize=16&orientation=landscape";
    /**
     * A new host per test object; close shuts its screens and server after each test.
     */
    private final TvHost tv = new TvHost();

    @After
    public void close() {
        tv.close();
    }

    @Test
    public void visibleShowsHeadTheStripAndAShowPagesItsVideosIntoThePlayer() throws Exception {
        // The app's requests are held, then run here: the lists reach the adapters on the main thread only.
        List<Runnable> held = tv.holdTasks();
        tv.start("ShowsRecyclerViewActivity", new Intent());
        RecyclerView strip = tv.current().findViewById(R.id.ShowsRecyclerView);
        // The strip's request; its list waits on the main looper, so the count is still 0.
        held.remove(0).run();
        assertEquals(0, strip.getAdapter().getItemCount());
        tv.settle();
        assertEquals(2, strip.getAdapter().getItemCount()); // the hidden show is left out
        // Moves right at most three times, stopping as soon as the focused show's title is on
        // screen.
        for (int i = 0; i < 3 && !tv.texts().contains("La Cabina"); i++) {
            tv.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(List.of("La Cabina", "Live sessions in our booth."), tv.texts());
        tv.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(List.of("Backstage", "Behind the scenes with the artists."), tv.texts());

        // The second shown show image; the new screen's intent carries that Show.
        tv.click("ItemShowImage", 2);
        assertEquals("show-cabina", ((Show) tv.current().getIntent().getSerializableExtra(Show.SHOW_INTENT_KEY)).getShowId());
        held.remove(0).run();
        tv.settle();
        RecyclerView grid = tv.current().findViewById(R.id.ShowVideosRecyclerView);
        assertEquals(16, grid.getAdapter().getItemCount());
        // Scrolls down at most five times, stopping once nearing the end has queued the next
        // page's task.
        for (int i = 0; i < 5 && held.isEmpty(); i++) {
            tv.key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // the rest of the last row asks for no other page while the next one is on its way
        for (int i = 0; i < 3; i++) {
            tv.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        // Still one held task: the three extra moves queued no second request.
        assertEquals(1, held.size());
        held.remove(0).run();
        assertEquals(16, grid.getAdapter().getItemCount());
        tv.settle();
        assertTrue(tv.server.requests().contains(PAGE_2));
        assertEquals(17, grid.getAdapter().getItemCount()); // the show's 17 videos, no other show's

        // Tasks go back to their own threads so the player's requests aren't held; the first text
        // on screen is expected to be the first video's title.
        tv.runTasks();
        String title = tv.texts().get(0);
        tv.click("ItemVideoTitle", 1);
        assertEquals(title, ((Video) tv.current().getIntent().getSerializableExtra(Video.VIDEO_INTENT_KEY)).getTitle());
    }
}
