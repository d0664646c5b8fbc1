/*
 * Checks that the videos grid fills with one 32-item page and that clicking a title opens the
 * player with that video. The first request is held so the test can see the list arrive only when
 * the main looper is idled.
 */
package com.raltalin.lamusica.videos;

import static org.junit.Assert.*;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.raltalin.lamusica.R;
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
public class VideosRecyclerViewActivityTest {
    private final TvHost tv = new TvHost();

    @After
    public void close() {
        tv.close();
    }

    @Test
    public void showsThirtyTwoVideosAndAClickOpensThePlayer() throws Exception {
        // The request is held, then run here: the videos reach the adapter on the main thread only.
        List<Runnable> held = tv.holdTasks();
        tv.start("VideosRecyclerViewActivity", new Intent());
        RecyclerView grid = tv.current().findViewById(R.id.VideosRecyclerView);
        // Runs the request's background part here; its list waits on the main looper, so the count
        // is still 0.
        held.remove(0).run();
        assertEquals(0, grid.getAdapter().getItemCount());
        // Later tasks run on their own threads again, and settle lets them and the looper finish.
        tv.runTasks();
        tv.settle();
        assertTrue(tv.server.requests().contains("GET https://api.radio-app.example/api/videos?page=1&pagesize=32&orientation=landscape"));
        assertEquals(32, grid.getAdapter().getItemCount());
        // The seventh text on screen, expected to be the seventh video's title.
        assertEquals("Cumbia Fiesta", tv.texts().get(6));

        // The seventh shown title is expected to open the video with id v06.
        tv.click("ItemVideoTitle", 7);
        assertEquals("v06", ((Video) tv.current().getIntent().getSerializableExtra(Video.VIDEO_INTENT_KEY)).getId());
    }
}
