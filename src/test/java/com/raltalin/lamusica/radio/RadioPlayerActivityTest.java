package com.raltalin.lamusica.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.ads.AdTimer;
import com.raltalin.lamusica.handlers.ApiUrlString;
import com.raltalin.lamusica.handlers.LamusicaSharedPreference;
import com.raltalin.lamusica.models.radioModels.Radio;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import start.TvHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class RadioPlayerActivityTest {

    private final TvHost tv = new TvHost();

    @After
    public void tearDown() {
        tv.close();
    }

    /** Opens the player on a station read as the home's radio card reads it, the home just created. */
    private Activity play(String slug) throws Exception {
        AdTimer.setup();
        String body = new OkHttpClient().newCall(new Request.Builder()
                .url(ApiUrlString.getInstance().getSingleRadioStationUrl(slug)).build()).execute().body().string();
        Radio radio = new Gson().fromJson(new JSONObject(body).getJSONArray("data").getJSONObject(0).toString(), Radio.class);
        return tv.start("RadioPlayerActivity", new Intent().putExtra(Radio.RADIO_INTENT_KEY, radio));
    }

    /**
     * The ticker's lines ("one|two") once they are one of these, or after some seconds: titles and ticker run in
     * real time. Robolectric's ViewAnimator shadow keeps its own displayed child, so setText fills getNextView().
     */
    private String ticker(Activity activity, String... wanted) {
        String shown = "";
        for (int i = 0; i < 30 && !Arrays.asList(wanted).contains(shown); i++) {
            tv.settle();
            shown = ((TextView) ((TextSwitcher) activity.findViewById(R.id.RadioPlayerMetaDataOne)).getNextView()).getText()
                    + "|" + ((TextView) ((TextSwitcher) activity.findViewById(R.id.RadioPlayerMetaDataTwo)).getNextView()).getText();
        }
        return shown;
    }

    private static SimpleExoPlayer player(Activity activity) throws Exception {
        Field player = RadioPlayerActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        return (SimpleExoPlayer) player.get(activity);
    }

    private static boolean playing(Activity activity) throws Exception {
        return player(activity).getPlayWhenReady();
    }

    @Test
    public void sponsoredStationPlaysAfterItsPrerollWithTitlesAndPlayPause() throws Exception {
        Activity activity = play("mega-979");
        LamusicaSharedPreference preference = new LamusicaSharedPreference(activity);
        for (int i = 0; i < 10 && preference.getAdTimeRequested() == 0; i++) {
            tv.settle(); // the ad tag is fetched on a thread of its own
        }
        assertTrue(preference.getAdTimeRequested() > 0); // stored by the preroll's STARTED
        tv.waitSeconds(5); // the 4 s preroll, then the first stream of the station's list
        // "artist - song": the song on line one, the artist on line two
        String[] songs = {"Noche de Salsa|Los Soneros", "Bachata en la Playa|Luna Rivera", "Merengue Mix|Carlos Vega"};
        String shown = ticker(activity, songs);
        assertTrue(shown, Arrays.asList(songs).contains(shown));

        tv.click("RadioPlayerPlayPauseButton", 1);
        assertFalse(playing(activity));
        tv.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(playing(activity));

        tv.key(KeyEvent.KEYCODE_BACK);
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("AnalyticsManager");
        String closed = events.get(events.size() - 1).msg;
        assertTrue(closed, closed.contains("{\"callSign\":\"wskq\",\"stationTitle\":\"Mega 97.9\","));
    }

    /** The stream list is held: play/pause waits for it, and a screen left before it comes builds no player. */
    @Test
    public void beforeTheStreamListPlayPauseDoesNothingAndLeavingBuildsNoPlayer() throws Exception {
        List<Runnable> held = tv.holdTasks();
        Activity activity = play("la-raza-973");
        tv.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        tv.key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isDestroyed());
        held.remove(0).run();
        tv.settle();
        assertNull(player(activity));
    }

    @Test
    public void unsponsoredStationPlaysNoAdWithinTheHourAndShowsAdBreaksAlone() throws Exception {
        Activity activity = play("la-raza-973");
        assertFalse(String.join("\n", tv.server.requests()).contains("/gampad/ads"));
        assertEquals("La Raza Break|", ticker(activity, "La Raza Break|"));
    }
}
