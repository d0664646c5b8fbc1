/*
 * Tests of the ad rules. AdTimer.isPassed is checked against the last ad time stored in
 * LamusicaSharedPreference and against AdTimer.setup() as the looper clock moves.
 * VideoPlayerActivity must request its preroll (seen as "/gampad/ads" in the server log) unless
 * the last ad started under an hour ago and the video is not sponsored. Device.getDeviceType is
 * checked against the system features of the package manager. Each test writes the ad time into
 * the preference before it checks anything.
 */
package com.raltalin.lamusica.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.raltalin.lamusica.handlers.ApiUrlString;
import com.raltalin.lamusica.handlers.LamusicaSharedPreference;
import com.raltalin.lamusica.models.videoModels.Video;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import start.TvHost;

// the app's classes instrumented: their System.currentTimeMillis() is the main looper's clock
@Config(qualifiers = TvHost.TV)
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    private final TvHost tv = new TvHost();
    private final LamusicaSharedPreference preference = new LamusicaSharedPreference(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        tv.close();
    }

    /**
     * Moves the main looper clock, which is also what the app's System.currentTimeMillis() reads.
     */
    private static void later(int minutes) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    /**
     * With the ad at minute 0 and setup at minute 30, the timer is still closed at 30 and at 89,
     * and passes at 90, an hour after setup. A new ad at 90 closes it again until 150.
     */
    @Test
    public void adTimerPassesAnHourAfterTheLaterOfSetupAndTheLastAdStart() {
        preference.setAdTimeRequested(ShadowSystem.currentTimeMillis());
        later(30);
        AdTimer.setup();
        assertFalse(AdTimer.isPassed(preference));
        later(59);
        assertFalse(AdTimer.isPassed(preference)); // 89 minutes after the ad, 59 after setup
        later(1);
        assertTrue(AdTimer.isPassed(preference));
        preference.setAdTimeRequested(ShadowSystem.currentTimeMillis());
        later(59);
        assertFalse(AdTimer.isPassed(preference));
        later(1);
        assertTrue(AdTimer.isPassed(preference));
    }

    /** Plays a video read as the home's video card reads it; true if the player asks for its preroll. */
    private boolean playRequestsAnAd(String id, int minutesSinceLastAd) throws Exception {
        // A negative count stores 0, meaning no ad has ever started. Otherwise the stored time
        // lies that many minutes in the past, so 61 gives now minus 3,660,000 ms; the long literal
        // keeps the product from overflowing int.
        preference.setAdTimeRequested(minutesSinceLastAd < 0 ? 0 : ShadowSystem.currentTimeMillis() - minutesSinceLastAd * 60_000L);
        String body = new OkHttpClient().newCall(new Request.Builder()
                .url(ApiUrlString.getInstance().getSingleVideoUrl(id, "landscape")).build()).execute().body().string();
        // The first entry of the response's "data" array is read into a Video with Gson.
        Video video = new Gson().fromJson(new JSONObject(body).getJSONArray("data").getJSONObject(0).toString(), Video.class);
        // Only requests made after this point count, so earlier plays in the same test cannot
        // match.
        int before = tv.server.requests().size();
        tv.start("VideoPlayerActivity", new Intent().putExtra(Video.VIDEO_INTENT_KEY, video));
        // Up to five checks, settling after each miss, because the ad request comes from another
        // thread and may need several settles.
        for (int i = 0; i < 5; i++, tv.settle()) { // the ad tag is fetched on a thread of its own
            if (String.join("\n", tv.server.requests().subList(before, tv.server.requests().size())).contains("/gampad/ads")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playersPlayNoAdWithinAnHourOfTheLastAdStartUnlessSponsored() throws Exception {
        // Because setup happens just now, the timer alone would play no ad this hour. Each play
        // therefore depends only on the stored ad time and on sponsorship.
        AdTimer.setup(); // the timer alone would play no ad this hour
        assertTrue(playRequestsAnAd("v02", -1)); // no ad started yet
        assertFalse(playRequestsAnAd("v02", 59));
        assertTrue(playRequestsAnAd("v02", 61));
        assertTrue(playRequestsAnAd("v01", 1)); // sponsored
    }

    @Test
    public void deviceTypeFollowsTheTvFeatures() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager(); // leanback, set by the host
        assertEquals(Device.ANDROID, Device.getDeviceType(pm));
        shadowOf(pm).setSystemFeature("amazon.hardware.fire_tv", true);
        // The Fire TV feature takes precedence over leanback.
        assertEquals(Device.AMAZON, Device.getDeviceType(pm));
        shadowOf(pm).setSystemFeature("amazon.hardware.fire_tv", false);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_LEANBACK, false);
        // Without either feature the type is null.
        assertNull(Device.getDeviceType(pm));
    }
}
