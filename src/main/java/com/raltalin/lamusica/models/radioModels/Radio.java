/*
 * Holds one radio station's display data and, once given the shared programming schedule, works
 * out which host is on air. setRadioProgrammingData looks up a station in a RadioProgramming by
 * call sign and copies its time zone and three host lists. getCurrentHost then reads the clock in
 * that zone, picks the list for the day and returns the first slot that covers the current time.
 * getCurrentHost also stores the zone's short tag, so getTimezoneCode stays null until it has run
 * with a time zone set. Image and stream URLs are rewritten through SecureURLResource on every
 * call.
 */
package com.raltalin.lamusica.models.radioModels;

import com.raltalin.lamusica.ads.Device;
import com.raltalin.lamusica.handlers.SecureURLResource;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

public class Radio implements Serializable{

    public static String RADIO_INTENT_KEY = "radio";

    /**
     * In this class it is assigned only by setRadioProgrammingData; while it is null,
     * getCurrentHost returns null at once.
     */
    private String timezone;
    /**
     * Filled as a side effect of getCurrentHost through getTimezoneTag, so "America/Chicago" gives
     * "CST".
     */
    private String timezoneCode;
    private RadioProgramming.RadioHost[] weekdayHosts;
    private RadioProgramming.RadioHost[] saturdayHosts;
    private RadioProgramming.RadioHost[] sundayHosts;

    private String title;
    private String callSign;
    private String city;
    private String primaryGenreEnglish;
    private String primaryGenreSpanish;
    private boolean isSponsored;
    private String DFPPrerollVideoAdUnitId;
    private String AmazonTVVideoAdUnitId;
    private String AndroidTVVideoAdUnitId;


    private class DetailViewImage implements Serializable {
        private String xhdpiImageURL;

        public String getXhdpiImageURL() {
            return xhdpiImageURL;
        }
    }

    private DetailViewImage detailViewImagery;
    private String streamURL;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCallSign(String callSign) {
        this.callSign = callSign;
    }


    public String getTitle(){
        return title;
    }

    public String getCallSign() {
        return callSign;
    }

    public String getCity() {
        return city;
    }

    public String getTimezoneCode() {
        return timezoneCode;
    }

    /**
     * Reads detailViewImagery's xhdpiImageURL, so detailViewImagery must be non-null, then passes
     * it through the shared SecureURLResource rewrite.
     */
    public String getDetailImageURL(){
        return SecureURLResource.getInstance().replaceHTTPWithHTTPS(detailViewImagery.getXhdpiImageURL());
    }

    /**
     * Uses the radio-specific rewrite replaceHTTPWithHTTPSRadioURL rather than the one applied to
     * image URLs.
     */
    public String getStreamURL(){
        return SecureURLResource.getInstance().replaceHTTPWithHTTPSRadioURL(streamURL);
    }
    /**
     * device is compared with equals, so it must be non-null; Device.ANDROID gives
     * AndroidTVVideoAdUnitId and any other value gives AmazonTVVideoAdUnitId.
     */
    public String getDFPPrerollVideoAdUnitId(String device) {
        if(device.equals(Device.ANDROID)){
            return AndroidTVVideoAdUnitId;
        }else{
            return AmazonTVVideoAdUnitId;
        }
    }
    public boolean isSponsored() { return isSponsored; }

    // Copies the host schedule of this station (looked up by call sign) into this radio
    public void setRadioProgrammingData(RadioProgramming radioProgramming) {
        // With no call sign there is nothing to look up, and the schedule fields keep their
        // current values.
        if(callSign!=null) {
            RadioProgramming.RadioStation radioStation = radioProgramming.getRadioStation(callSign);
            // An unknown call sign yields an empty station with null times, so this check skips
            // it. The copy happens only when the weekday list exists, so a station that has only
            // weekend lists is ignored.
            if (radioStation != null && radioStation.getTimes() != null && radioStation.getTimes().getWeek() != null) {
                this.timezone = radioStation.getTimezone();
                this.weekdayHosts = radioStation.getTimes().getWeek();
                this.saturdayHosts = radioStation.getTimes().getSaturday();
                this.sundayHosts = radioStation.getTimes().getSunday();
            }
        }
    }

    // Returns the host on air now in the station's time zone, or null if none
    public RadioProgramming.RadioHost getCurrentHost(){
        //Create Calendar
        Calendar calendar=Calendar.getInstance();
        // Without a time zone nothing is computed, and timezoneCode is left as it was.
        if(timezone!= null) {
            // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
            calendar.setTimeZone(TimeZone.getTimeZone(timezone));
            timezoneCode = getTimezoneTag(timezone);
            // Monday to Friday all fall through to the else branch and share weekdayHosts.
            int day = calendar.get(Calendar.DAY_OF_WEEK );
            // The hour with its minutes as a fraction is compared with double bounds in the
            // half-open range [from, to). At 6:45 the time is 6.75, so a slot starting at 6.5
            // matches. A slot that crosses midnight, with from greater than to, never matches. The
            // first matching slot in the list wins. A day without a list has no host.
            double time = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0;
            if(day == Calendar.SUNDAY) {
                for (int i = 0; sundayHosts != null && i < sundayHosts.length; i++) {
                    if (time >= sundayHosts[i].getFrom() && time < sundayHosts[i].getTo()) {
                        return sundayHosts[i];
                    }
                }
            }else if(day == Calendar.SATURDAY){
                for (int i = 0; saturdayHosts != null && i < saturdayHosts.length; i++) {
                    if (time >= saturdayHosts[i].getFrom() && time < saturdayHosts[i].getTo()) {
                        return saturdayHosts[i];
                    }
                }
            }else{
                for (int i = 0; i < weekdayHosts.length; i++) {
                    if (time >= weekdayHosts[i].getFrom() && time < weekdayHosts[i].getTo()) {
                        return weekdayHosts[i];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Maps four zone IDs to a tag that stays the same all year, so New York in July still gives
     * "EST"; any other ID gives an empty string.
     */
    private String getTimezoneTag(String timezone){
        switch(timezone){
            case "America/New_York":
                return "EST";
            case "America/Chicago":
                return "CST";
            case "America/Los_Angeles":
                return "PST";
            case "America/Puerto_Rico":
                return "AST";
            default:
                return "";
        }
    }
}
