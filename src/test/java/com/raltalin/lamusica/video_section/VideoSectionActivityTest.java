/*
 * Checks that the video section asks for page 2 once the focus nears the end of the list, that a
 * title opens the player with that video, and that a failed first page ends in the server-error
 * toast.
 */
package com.raltalin.lamusica.video_section;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.models.videoModels.Video;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.TvHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class VideoSectionActivityTest {
    private static final String PAGE_2 = "GET https://api.radio-app.example/api/videos?page=2";
    private final TvHost tv = new TvHost();

    @After
    public void close() {
        tv.close();
    }

    @Test
    public void scrollingNearTheEndLoadsTheNextPageAndAClickOpensThePlayer() throws Exception {
        tv.start("VideoSectionActivity", new Intent());
        assertEquals("La Musica Live", tv.texts().get(0));
        // At most six moves down, stopping as soon as the page 2 request has been made.
        for (int i = 0; i < 6 && !tv.server.requests().contains(PAGE_2); i++) {
            tv.key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertTrue(tv.server.requests().contains(PAGE_2));
        assertTrue(tv.texts().contains("Tango at Midnight")); // the first video of page 2

        // The first text on screen is expected to be the title of the first video, which is the
        // one clicked.
        String title = tv.texts().get(0);
        tv.click("each_video_title", 1);
        assertEquals(title, ((Video) tv.current().getIntent().getSerializableExtra(Video.VIDEO_INTENT_KEY)).getTitle());
    }

    @Test
    public void aFailedPageShowsServerError() throws Exception {
        // With the server stopped before the screen starts, its first page request fails.
        tv.server.stop();
        tv.start("VideoSectionActivity", new Intent());
        assertEquals(tv.current().getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
    }
}
