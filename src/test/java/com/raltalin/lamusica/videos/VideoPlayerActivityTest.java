/*
 * Plays videos in the player screen against the host's server and reads the results through the ad
 * and analytics logs, the requests made, the up-next adapter and the activity's private fields. A
 * group passed in the intent supplies up next and the playing order; without one, up next comes
 * from related videos. VideoWatcher's watched list is a process-wide singleton, so setUp empties
 * it before each test. Time moves only through TvHost.waitSeconds, which also starts the next
 * screen or closes a finished one.
 */
package com.raltalin.lamusica.videos;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.analytics.Events;
import com.raltalin.lamusica.handlers.ApiUrlString;
import com.raltalin.lamusica.models.homeModels.Card;
import com.raltalin.lamusica.models.homeModels.CardGroup;
import com.raltalin.lamusica.models.homeModels.VideoCardGroup;
import com.raltalin.lamusica.models.videoModels.Video;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import start.TvHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class VideoPlayerActivityTest {
    /**
     * An id appended to the home URL to fetch the card group used as the player's group.
     */
    private static final String MIAMI = "5b6830a1d379cb1b49a2d830";
    private TvHost tv;

    @Before
    public void setUp() throws Exception {
        tv = new TvHost();
        // nothing watched yet (VideoWatcher lives as long as the process)
        Field watched = VideoWatcher.class.getDeclaredField("watchedVideos");
        watched.setAccessible(true);
        ((List<?>) watched.get(VideoWatcher.getInstance())).clear();
    }

    @After
    public void close() {
        tv.close();
    }

    @Test
    public void playsTheGroupsUnwatchedVideosOneAfterAnotherThenCloses() throws Exception {
        Events.setCurrent("WatchedEditorialVideo"); // as the home does for a video card
        CardGroup watchNow = new VideoCardGroup(data(ApiUrlString.getInstance().getHomeUrl() + MIAMI, CardGroup.class));
        // Worked example for up next: from vlive, v01, v02, dropping the livestream and the
        // playing v01 leaves one card, v02.
        assertEquals(List.of("vlive", "v01", "v02"), Arrays.stream(watchNow.getCards()).map(Card::getId).toList());
        Activity screen = tv.start("VideoPlayerActivity", new Intent().putExtra(Video.VIDEO_INTENT_KEY, video("v01"))
                .putExtra(CardGroup.CARDGROUP_INTENT_KEY, watchNow));
        // v01 is sponsored with a known ad unit: its 5 s ad plays before the content loads
        assertTrue(log("AdsTracking").contains("Started:") && !log("AdsTracking").contains("Completed:"));
        // No HLS manifest requested for v01 while its ad is still playing.
        assertFalse(requested("hls/v01/master"));
        tv.waitSeconds(5);
        assertTrue(log("AdsTracking").contains("Completed:"));
        assertTrue(requested("hls/v01/master"));
        // Two more seconds so the content has started and its position is past 0.
        tv.waitSeconds(2);
        SimpleExoPlayer player = player(screen);
        assertTrue(player.getPlayWhenReady() && player.getCurrentPosition() > 0);
        // up next: the group's videos but the one playing and the livestream
        assertEquals(List.of("Bachata Unplugged"), upNext(screen));

        // at its end v01 counts as watched and the next unwatched video plays, without an ad within the hour
        tv.waitSeconds(25);
        // The next video plays in a new screen, so it is read again from the host.
        screen = tv.current();
        assertEquals("v02", ((Video) screen.getIntent().getSerializableExtra(Video.VIDEO_INTENT_KEY)).getId());
        // Empty: v01 is now watched, v02 is playing and vlive is left out.
        assertTrue(upNext(screen).isEmpty());
        assertFalse(requested("iu=lm-tv-retired"));
        // nothing is left at v02's end: the screen closes and the session is reported with its category's name
        tv.waitSeconds(20);
        // Null: the finished screen was popped and nothing was beneath it.
        assertNull(tv.current());
        assertTrue(log("AnalyticsManager").contains(
                "WatchedEditorialVideo {\"categoryID\":\"cat-music\",\"categoryName\":\"Music\",\"contentID\":\"v02\""));
    }

    @Test
    public void thePlayPauseKeyPausesWithTheMetadataShownAndPlaysWithItHidden() throws Exception {
        CardGroup watchNow = new VideoCardGroup(data(ApiUrlString.getInstance().getHomeUrl() + MIAMI, CardGroup.class));
        Activity screen = tv.start("VideoPlayerActivity", new Intent().putExtra(Video.VIDEO_INTENT_KEY, video("v01"))
                .putExtra(CardGroup.CARDGROUP_INTENT_KEY, watchNow));
        tv.waitSeconds(7); // past the ad
        SimpleExoPlayer player = player(screen);
        View title = screen.findViewById(R.id.VideoPlayerTitleTextView);
        View upNext = screen.findViewById(R.id.VideoPlayerUpNextLayout);

        tv.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player.getPlayWhenReady());
        // Waits up to 5 s of app time for up next to show.
        waitFor(() -> upNext.getVisibility() == View.VISIBLE);
        // One more second for the title to reach full opacity.
        tv.waitSeconds(1);
        assertEquals(1f, title.getAlpha(), 0);
        assertTrue(tv.texts().containsAll(List.of("Salsa Night Session", "A full salsa band live.", "Bachata Unplugged")));

        tv.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(player.getPlayWhenReady());
        waitFor(() -> upNext.getVisibility() != View.VISIBLE);
        assertEquals(0f, title.getAlpha(), 0);

        // a screen on top that only pauses this one (it is not stopped) leaves one metadata timer running
        Timer first = (Timer) field(screen, "timer");
        // Starting another screen only pauses the player; back then finishes the new one and
        // resumes the player.
        tv.start("VideosRecyclerViewActivity", new Intent());
        tv.key(KeyEvent.KEYCODE_BACK);
        // Resuming made a new timer, and the old one must be cancelled, which the schedule call
        // below proves by throwing.
        assertNotSame(first, field(screen, "timer"));
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60_000)); // cancelled
    }

    @Test
    public void withoutAGroupUpNextComesFromTheUnwatchedRelatedVideos() throws Exception {
        // v02's ad unit is unknown: the ad fails and the content plays
        Activity screen = tv.start("VideoPlayerActivity", new Intent().putExtra(Video.VIDEO_INTENT_KEY, video("v02")));
        assertTrue(log("AdsTracking").contains("onAdError"));
        tv.waitSeconds(2);
        assertTrue(requested("hls/v02/master"));
        assertTrue(player(screen).getCurrentPosition() > 0);
        assertTrue(upNext(screen).isEmpty());

        // Marks v04 watched so it is left out of v01's related up next.
        VideoWatcher.getInstance().addVideo("v04");
        screen = tv.start("VideoPlayerActivity", new Intent().putExtra(Video.VIDEO_INTENT_KEY, video("v01")));
        assertEquals(List.of("Merengue Masters", "Interview: Luna Rivera"), upNext(screen));
    }

    /**
     * Polls every quarter second of app time, at most 20 times (5 s); on timeout it returns
     * quietly and the following assertion fails instead.
     */
    private void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            tv.waitSeconds(0.25);
        }
    }

    private boolean requested(String part) {
        // Searches the whole list's text, so a part of a path or a query parameter matches.
        return tv.server.requests().toString().contains(part);
    }

    private static String log(String tag) {
        // The tag's messages joined into one string, for substring checks.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).toList().toString();
    }

    /**
     * Titles in adapter order, including items not laid out on screen, which texts() would miss.
     */
    private static List<String> upNext(Activity player) {
        RecyclerView list = player.findViewById(R.id.VideoPlayerUpNextRecyclerView);
        VideoCardGroupAdapter cards = (VideoCardGroupAdapter) list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cards.getItemCount(); i++) titles.add(cards.getItem(i).getTitle());
        return titles;
    }

    private static SimpleExoPlayer player(Activity activity) throws Exception {
        return (SimpleExoPlayer) field(activity, "player");
    }

    private static Object field(Activity activity, String name) throws Exception {
        // Private fields of VideoPlayerActivity, read by reflection.
        Field field = VideoPlayerActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    private static Video video(String id) throws Exception {
        // The single-video answer in landscape, as the player's intent extra.
        return data(ApiUrlString.getInstance().getSingleVideoUrl(id, "landscape"), Video.class);
    }

    /** The first item of an answer's "data", parsed as the app does. */
    private static <T> T data(String url, Class<T> type) throws Exception {
        // A blocking call on the test thread; try-with-resources closes the response.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // Throws a JSONException when "data" is absent or empty.
            return new Gson().fromJson(new JSONObject(response.body().string()).getJSONArray("data").getJSONObject(0).toString(), type);
        }
    }
}
