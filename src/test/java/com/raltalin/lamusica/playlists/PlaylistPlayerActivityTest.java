/*
 * Drives PlaylistPlayerActivity against TvHost's test server and counts the logged request lines
 * to check each setup call. It then reads the track views after playing, skipping and failing.
 * Each test builds its intent with playlist(), which fetches the playlist from the same server and
 * parses it with Gson. asked counts request lines matching a regex, and shown reads a TextView on
 * the current screen.
 */
package com.raltalin.lamusica.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.handlers.ApiUrlString;
import com.raltalin.lamusica.models.playlistModels.Playlist;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.TvHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class PlaylistPlayerActivityTest {

    /**
     * A feedback POST whose body starts with the given track id and has the given kind, e.g. "t3"
     * and "complete"; station and session ids can be any digits.
     */
    private static final String FEEDBACK = ".*/api/v2/station/st-\\d+/ss-\\d+/feedback \\{\"id\":\"%s\".*\"feedback\":\"%s\"}";
    /**
     * Opens a station session; the space right after the station digits keeps it from matching the
     * longer session paths such as feedback.
     */
    private static final String SESSION = "POST \\S+/api/v2/station/st-\\d+ .*";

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
    public void playsTheSessionsTracksOneAfterAnother() throws Exception {
        tv.start("PlaylistPlayerActivity", playlist("pl-bachata"));
        // Each rec-engine setup request is made exactly once: user, station for the playlist id,
        // station session, then the playlist for that session.
        assertEquals(1, asked("POST \\S+/api/v2/user \\{.*"));
        assertEquals(1, asked("POST \\S+/stations \\{\"editorial_ids\":\"pl-bachata\"}"));
        assertEquals(1, asked(SESSION));
        assertEquals(1, asked("GET \\S+/api/v2/playlist\\?station_session_id=ss-\\d+"));
        assertEquals("Bachata en la Playa", shown(R.id.PlaylistPlayerTrackTitleText));
        assertEquals("Luna Rivera", shown(R.id.PlaylistPlayerArtistText));
        assertEquals("Arena", shown(R.id.PlaylistPlayerAlbumText));

        tv.click("PlaylistPlayerPlayPauseButton", 1);
        tv.waitSeconds(20);
        // After 20 s of waiting the first track is still shown.
        assertEquals("Bachata en la Playa", shown(R.id.PlaylistPlayerTrackTitleText));
        tv.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        tv.waitSeconds(19);
        // A complete feedback for t3 and the next title show that the first track ended on its own
        // rather than being skipped.
        assertEquals(1, asked(String.format(FEEDBACK, "t3", "complete")));
        assertEquals("Amor Eterno", shown(R.id.PlaylistPlayerTrackTitleText));
    }

    @Test
    public void theSeventhSkipInAnHourIsRefused() throws Exception {
        tv.start("PlaylistPlayerActivity", playlist("pl-bachata"));
        // Six skips in a row are all accepted; the title is read only after them, so the refused
        // seventh can be compared against it.
        for (int i = 0; i < 6; i++) {
            tv.click("PlaylistPlayerSkipButton", 1);
        }
        String title = shown(R.id.PlaylistPlayerTrackTitleText);
        tv.click("PlaylistPlayerSkipButton", 1);
        assertEquals("No skips remaining", ShadowToast.getTextOfLatestToast());
        assertEquals(title, shown(R.id.PlaylistPlayerTrackTitleText));
        // t\\d matches any one-digit track id, so all six skip feedbacks count whichever tracks
        // were skipped; a refused skip sends none.
        assertEquals(6, asked(String.format(FEEDBACK, "t\\d", "skip")));
    }

    @Test
    public void aDjsPlaylistPlaysWithoutAStationSession() throws Exception {
        tv.start("PlaylistPlayerActivity", playlist("pl-dj-leo-1"));
        // No session POST at all: this playlist is requested by its editorial id instead of by a
        // session id.
        assertEquals(0, asked(SESSION));
        assertEquals(1, asked("GET \\S+/api/v2/playlist\\?editorial_ids=pl-dj-leo-1"));
        assertEquals("Friday Mix Part 2", shown(R.id.PlaylistPlayerTrackTitleText));
    }

    @Test
    public void aFailingRecEngineStepClosesThePlayer() throws Exception {
        // Step 3 (station session) cannot fail here: the server makes a session for every station it made.
        tv.start("PlaylistPlayerActivity", playlist("pl-broken"));
        // The leading number is the step that failed: pl-broken gets past the first step and fails
        // at the second.
        assertEquals("2 Could not start this playlist.", ShadowToast.getTextOfLatestToast());
        assertNull(tv.current());

        // The intent is built before the server stops, because playlist() itself fetches from that
        // server.
        Intent salsa = playlist("pl-salsa");
        tv.server.stop();
        tv.start("PlaylistPlayerActivity", salsa);
        // With the server down, the first step already fails.
        assertEquals("1 Could not start this playlist.", ShadowToast.getTextOfLatestToast());
        assertNull(tv.current());
    }

    /** The playlist as the app makes it: Gson over the server's answer for it. */
    private static Intent playlist(String id) throws Exception {
        // Uses the app's own URL builder, so the test reads the same endpoint the app would.
        Request request = new Request.Builder().url(ApiUrlString.getInstance().getSinglePlaylistUrl(id)).build();
        // try-with-resources closes the response once the body has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            Playlist playlist = new Gson().fromJson(JsonParser.parseString(response.body().string())
                    .getAsJsonObject().getAsJsonArray("data").get(0), Playlist.class);
            return new Intent().putExtra(Playlist.PLAYLIST_INTENT_KEY, playlist);
        }
    }

    private String shown(int id) {
        return ((TextView) tv.current().findViewById(id)).getText().toString();
    }

    private long asked(String regex) {
        // A count rather than a match, so a repeated request shows as 2 and fails an exact
        // assertion.
        return tv.server.requests().stream().filter(r -> r.matches(regex)).count();
    }
}
