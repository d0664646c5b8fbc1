/*
 * Tests the radio stations list. The programming loads before the stations, each card shows title,
 * the host on air and its hours, cards request their images, and a click opens
 * RadioPlayerActivity. The adapter test builds a station with RadioTest.station in a fixed-offset
 * zone where the slot is on air now. It then binds one holder and checks the hours label.
 */
package com.raltalin.lamusica.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.models.radioModels.Radio;
import com.raltalin.lamusica.models.radioModels.RadioTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;

import start.TvHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class RadioStationsRecyclerViewActivityTest {

    private final TvHost tv = new TvHost();

    @After
    public void tearDown() {
        tv.close();
    }

    /**
     * Title, host and hours joined with |, so a card without a host reads "title||".
     */
    private static String texts(View item) {
        return ((TextView) item.findViewById(R.id.ItemRadioTitle)).getText() + "|"
                + ((TextView) item.findViewById(R.id.ItemRadioHostTitle)).getText() + "|"
                + ((TextView) item.findViewById(R.id.ItemRadioFromTo)).getText();
    }

    @Test
    public void stationsShowTheHostOnAirNowAndOpenThePlayer() throws Exception {
        // The requests are held, then run here: the stations reach the list on the main thread only.
        List<Runnable> held = tv.holdTasks();
        RecyclerView list = tv.start("RadioStationsRecyclerViewActivity", new Intent()).findViewById(R.id.RadiosRecyclerView);
        // Run in order: programming first, then stations, matching the order checked in the
        // request log below.
        held.remove(0).run(); // the programming
        tv.settle();
        held.remove(0).run(); // the stations
        // Still empty: the stations reach the adapter only through main-thread tasks, which run
        // next.
        assertEquals(0, list.getAdapter().getItemCount());
        tv.runTasks();
        tv.settle();
        // wskq's slots today in the data: 0-4.5, 4.5-15 and 15-24, New York time
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("America/New_York"));
        // Minutes as a fraction, e.g. 4:30 gives 4.5, the boundary between the first two slots.
        double hour = now.getHour() + now.getMinute() / 60.0;
        // The host the data puts on air now, its hours label, and the path part of its image
        // request.
        String[] host = hour < 4.5 ? new String[]{"Noche Tropical", "12AM to 4:30AM", "noche-tropical"}
                : hour < 15 ? new String[]{"La Mañana Mega", "4:30AM to 3:00PM", "manana-mega"}
                : new String[]{"La Tarde Caliente", "3:00PM to 12AM", "tarde-caliente"};
        // The station's zone code follows the hours after a space.
        assertEquals("Mega 97.9|" + host[0] + "|" + host[1] + " EST", texts(list.getChildAt(0)));
        assertEquals("Amor 93.1||", texts(list.getChildAt(1))); // wpat has no slot today: no host
        // the cards' images load once laid out, on threads of their own: the host's card, or the station's own
        String requests = "";
        // Up to 10 half-second waits, about 5 s, re-reading the request log each time.
        for (int i = 0; i < 10 && !(requests.contains("/host/" + host[2]) && requests.contains("/station/amor-931")); i++) {
            tv.waitSeconds(0.5);
            requests = String.join("\n", tv.server.requests());
        }
        assertTrue(requests, requests.contains("/host/" + host[2]) && requests.contains("/station/amor-931"));
        int programming = requests.indexOf("/api/programming.php");
        // The programming request must appear, and appear before the stations request.
        assertTrue(programming >= 0 && programming < requests.indexOf("/audio/content/stations"));

        tv.click("ItemRadioTitle", 1);
        Radio radio = (Radio) tv.current().getIntent().getSerializableExtra(Radio.RADIO_INTENT_KEY);
        assertTrue(tv.current() instanceof RadioPlayerActivity);
        // The intent carries the same current host the card showed.
        assertEquals("Mega 97.9|" + host[0], radio.getTitle() + "|" + radio.getCurrentHost().getRadio_name());
    }

    @Test
    public void hostHoursAreLabelledOnTheTwelveHourClock() {
        // Each case is from, to and the expected label; a to of 24 prints as 12AM, and the
        // trailing space is followed by an empty zone code.
        String[][] cases = {{"0", "24", "12AM to 12AM "}, {"4.5", "12", "4:30AM to 12:00PM "}, {"12", "15.5", "12:00PM to 3:30PM "}};
        for (String[] slot : cases) {
            // a zone where it is now the slot's first whole hour, so the slot is on air
            int offset = (int) Math.ceil(Double.parseDouble(slot[0])) - ZonedDateTime.now(ZoneOffset.UTC).getHour();
            RadioStationsAdapter adapter = new RadioStationsAdapter();
            adapter.addRadioStation(RadioTest.station(String.format("GMT%+03d:00", offset),
                    "[{'radio_name':'Host','from':" + slot[0] + ",'to':" + slot[1] + "}]"));
            // Creates and binds the holder through the adapter itself, with a plain FrameLayout as
            // parent and no RecyclerView.
            RadioStationsAdapter.ViewHolder holder = adapter.createViewHolder(
                    new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
            adapter.bindViewHolder(holder, 0);
            assertEquals(slot[2], holder.hostFromToTextView.getText().toString());
        }
    }
}
