/*
 * Tests of the navigation bar. When focus moves down into the rows, the bar fades to alpha 0 and
 * slides up, and BACK returns focus to the home button and restores the bar. Each bar button but
 * search finishes the current screen and opens its own activity, and search leaves home running.
 * Menu analytics are read from the AnalyticsManager log and must contain exactly the expected
 * entries in order.
 */
package com.raltalin.lamusica.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.raltalin.lamusica.MainActivity;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.playlists.PlaylistRecyclerViewActivity;
import com.raltalin.lamusica.podcast_section.PodcastSectionActivity;
import com.raltalin.lamusica.radio.RadioStationsRecyclerViewActivity;
import com.raltalin.lamusica.search.SearchRecyclerViewActivity;
import com.raltalin.lamusica.video_section.VideoSectionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.TvHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class NavigationHandlerTest {

    private final TvHost tv = new TvHost();

    @After
    public void close() {
        tv.close();
    }

    @Test
    public void barHidesWhenFocusLeavesAndBackReturnsToIt() {
        Activity home = tv.launch();
        View bar = home.findViewById(R.id.NavigationBarLayout);
        tv.waitSeconds(0.5);
        tv.key(KeyEvent.KEYCODE_DPAD_DOWN);
        tv.waitSeconds(1);
        // A zero delta demands exactly 0, so the fade must have fully ended within the second.
        assertEquals(0f, bar.getAlpha(), 0f);
        // A negative translation means the bar slid up out of view.
        assertTrue(bar.getTranslationY() < 0);

        tv.key(KeyEvent.KEYCODE_BACK);
        tv.waitSeconds(1);
        assertTrue(home.findViewById(R.id.NavigationBarHomeButton).isFocused());
        assertEquals(1f, bar.getAlpha(), 0f);
        assertEquals(0f, bar.getTranslationY(), 0f);
    }

    /** Each button but search finishes the screen it is on; only home, playlists, radio and shows report. */
    @Test
    public void buttonsSwitchScreensAndRecordMenuAnalytics() {
        tv.launch();
        // Each press starts from the screen the previous one opened: home, playlists, radio,
        // shows, podcast, then home again.
        press("NavigationBarPlaylistsButton", PlaylistRecyclerViewActivity.class);
        press("NavigationBarRadioButton", RadioStationsRecyclerViewActivity.class);
        press("NavigationBarShowsButton", VideoSectionActivity.class);
        press("NavigationBarPodcastButton", PodcastSectionActivity.class);
        press("NavigationBarHomeButton", MainActivity.class);

        Activity home = tv.current();
        tv.click("NavigationBarSearchButton", 1);
        assertTrue(tv.current() instanceof SearchRecyclerViewActivity);
        // Unlike the other buttons, search leaves home running behind it.
        assertFalse(home.isFinishing());

        List<String> menu = new ArrayList<>();
        // Collects the "MenuSelected " lines in log order. The podcast and search presses must add
        // none, and the shows button logs VIDEOS.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsManager")) {
            if (item.msg.startsWith("MenuSelected ")) {
                menu.add(item.msg);
            }
        }
        assertEquals(Arrays.asList("MenuSelected {\"menuItem\":\"PLAYLISTS\"}", "MenuSelected {\"menuItem\":\"RADIO\"}",
                "MenuSelected {\"menuItem\":\"VIDEOS\"}", "MenuSelected {\"menuItem\":\"HOME\"}"), menu);
    }

    /**
     * Clicks the button on the current screen, then asserts that the screen is finishing and that
     * the new front activity has exactly the given class.
     */
    private void press(String button, Class<? extends Activity> opens) {
        Activity before = tv.current();
        tv.click(button, 1);
        assertTrue(before.isFinishing());
        assertEquals(opens, tv.current().getClass());
    }
}
