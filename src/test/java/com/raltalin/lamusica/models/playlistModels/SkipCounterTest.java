/*
 * Tests SkipCounter's limits: six skips per playlist per hour and twenty-four a day across
 * playlists. Counts are read back by a new counter built on the same context, and the toast tells
 * how many skips remain, in English and in Spanish. Time is moved with the main looper clock,
 * which SkipCounter reads.
 */
package com.raltalin.lamusica.models.playlistModels;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import start.TvHost;

// Instrumented, so that SkipCounter's System.currentTimeMillis() reads the paused looper clock.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class SkipCounterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sixSkipsAPlaylistAnHour() {
        // Six skips are granted on one counter, and a second counter then sees them.
        skip(new SkipCounter(context), "pl-a", 6);
        // A new screen reads the counts back.
        SkipCounter counter = new SkipCounter(context);
        assertFalse(counter.skipButtonClicked("pl-a"));
        assertTrue(counter.skipButtonClicked("pl-b"));
        // Exactly one hour after the skips, pl-a is still refused, and one millisecond later it is
        // granted again.
        later(Duration.ofHours(1));
        assertFalse(counter.skipButtonClicked("pl-a"));
        later(Duration.ofMillis(1));
        assertTrue(counter.skipButtonClicked("pl-a"));
    }

    @Test
    public void twentyFourSkipsADay() {
        SkipCounter counter = new SkipCounter(context);
        // Four playlists times six skips reaches the daily 24, so pl-4 is refused though it has
        // never been skipped.
        for (int i = 0; i < 4; i++) {
            skip(counter, "pl-" + i, 6);
        }
        assertFalse(counter.skipButtonClicked("pl-4"));
        later(Duration.ofHours(2));
        // Two hours later pl-0's hourly limit has passed, yet the daily one still refuses it until
        // 24 h plus 1 ms.
        assertFalse(counter.skipButtonClicked("pl-0"));
        later(Duration.ofHours(22).plusMillis(1));
        assertTrue(counter.skipButtonClicked("pl-0"));
    }

    @Test
    public void theToastTellsTheSkipsLeft() {
        SkipCounter counter = new SkipCounter(context);
        assertEquals("6 skips remaining", status(counter));
        skip(counter, "pl-a", 2);
        assertEquals("4 skips remaining", status(counter));
        skip(counter, "pl-a", 3);
        // After five skips one is left and is still granted.
        assertEquals("1 skip remaining", status(counter)); // the sixth is still granted
        skip(counter, "pl-a", 1);
        assertEquals("No skips remaining", status(counter));
    }

    @Test
    @Config(qualifiers = "+es")
    public void oneSkipLeftInSpanish() {
        SkipCounter counter = new SkipCounter(context);
        skip(counter, "pl-a", 5);
        assertEquals("1 skip disponible", status(counter));
    }

    private static void skip(SkipCounter counter, String playlistId, int times) {
        for (int i = 0; i < times; i++) {
            // Every skip in the run must be granted, so the helper fails on the first refusal.
            assertTrue(counter.skipButtonClicked(playlistId));
        }
    }

    private String status(SkipCounter counter) {
        // Returns the text of the toast that statusUpdate shows for pl-a.
        counter.statusUpdate(context, "pl-a");
        return ShadowToast.getTextOfLatestToast();
    }

    private static void later(Duration duration) {
        shadowOf(getMainLooper()).idleFor(duration);
    }
}
