/*
 * Tests how a Radio picks its current host from programming data keyed by call sign, using the
 * station's time zone and today's day of week. The station helper builds a Radio with Gson and
 * attaches a RadioProgramming whose times object holds one slot list for the weekdays, one for
 * Saturday and one for Sunday. Other tests reuse that helper.
 */
package com.raltalin.lamusica.models.radioModels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import start.TvHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class RadioTest {

    private final TvHost tv = new TvHost();

    @After
    public void tearDown() {
        tv.close();
    }

    /** A wskq station in this zone whose week, Saturday and Sunday lists are these slots, LIST naming the list. */
    public static Radio station(String zone, String slots) {
        // Builds the body of the times object, one key per day group, each with its own copy of
        // the slots.
        String times = "";
        for (String day : new String[]{"Monday,Tuesday,Wednesday,Thursday,Friday", "Saturday", "Sunday"}) {
            // For example, 'LIST now' becomes 'Week now' under the Monday–Friday key, 'Saturday
            // now' and 'Sunday now' under the other two; only the weekday key is longer than 8
            // characters.
            times += (times.isEmpty() ? "'" : ",'") + day + "':" + slots.replace("LIST", day.length() > 8 ? "Week" : day);
        }
        Radio radio = new Gson().fromJson("{'title':'Mega 97.9','callSign':'wskq'}", Radio.class);
        radio.setRadioProgrammingData(new Gson().fromJson("{'wskq':{'timezone':'" + zone + "','times':{" + times + "}}}",
                RadioProgramming.class));
        return radio;
    }

    @Test
    public void currentHostIsTheSlotOfTodaysListHoldingTheHourInTheStationsZone() {
        String[][] zones = {{"America/New_York", "EST"}, {"America/Chicago", "CST"}, {"America/Los_Angeles", "PST"},
                {"America/Puerto_Rico", "AST"}, {"Pacific/Kiritimati", ""}};
        for (String[] zone : zones) {
            ZonedDateTime now = ZonedDateTime.now(ZoneId.of(zone[0]));
            int h = now.getHour();
            // The slot before now and the slot holding now, so only the second contains the
            // current hour; at midnight the first runs from -1 to 0, at 23:00 the second ends at
            // 24.
            Radio radio = station(zone[0], "[{'radio_name':'LIST before','from':" + (h - 1) + ",'to':" + h
                    + "},{'radio_name':'LIST now','from':" + h + ",'to':" + (h + 1) + "}]");
            DayOfWeek day = now.getDayOfWeek();
            // Mirrors the grouping built by station: every weekday falls in the Week list.
            String list = day == DayOfWeek.SATURDAY ? "Saturday" : day == DayOfWeek.SUNDAY ? "Sunday" : "Week";
            assertEquals(list + " now", radio.getCurrentHost().getRadio_name());
            assertEquals(zone[1], radio.getTimezoneCode());
        }
        // klax has no programming: no time zone, no host
        Radio laRaza = new Gson().fromJson("{'callSign':'klax'}", Radio.class);
        // The programming only has a wskq entry, so klax finds no time zone and no host.
        laRaza.setRadioProgrammingData(new Gson().fromJson("{'wskq':{'timezone':'America/New_York'}}", RadioProgramming.class));
        assertNull(laRaza.getCurrentHost());
    }
}
