/*
 * Models the programming schedule: one RadioStation per known call sign, each with its time zone
 * and host lists for weekdays, Saturday and Sunday. getRadioStation resolves a call sign to the
 * matching field, and Radio.setRadioProgrammingData copies the lists it finds there. The field
 * names and @SerializedName values give the keys the data is read from.
 */
package com.raltalin.lamusica.models.radioModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RadioProgramming implements Serializable {

    /**
     * Each field name is both the lowercase call sign that getRadioStation accepts and the key of
     * that station's entry. Adding a station needs a field here and a matching branch in
     * getRadioStation.
     */
    private RadioStation wmeg;
    private RadioStation wrma;
    private RadioStation wxdj;
    private RadioStation wrxd;
    private RadioStation woda;
    private RadioStation wznt;
    private RadioStation wskq;
    private RadioStation kxol;
    private RadioStation wley;
    private RadioStation wpat;
    private RadioStation klax;
    private RadioStation wcmq;
    private RadioStation krzz;


    /**
     * A non-static inner class, so each instance is tied to an enclosing RadioProgramming; this is
     * why getRadioStation can create one directly.
     */
    public class RadioStation implements Serializable {
        private int offset;
        private String call_sign;
        private String station;
        private String timezone;
        private ProgrammingTimes times;

        public int getOffset() {
            return offset;
        }

        public String getCall_sign() {
            return call_sign;
        }

        public String getStation() {
            return station;
        }

        public String getTimezone() {
            return timezone;
        }

        public ProgrammingTimes getTimes() {
            return times;
        }
    }

    public class ProgrammingTimes implements Serializable {
        /**
         * One list covers all five weekdays under a single combined key, and Radio uses it for
         * every day that is not Saturday or Sunday.
         */
        @SerializedName("Monday,Tuesday,Wednesday,Thursday,Friday")
        private RadioHost[] week;
        @SerializedName("Saturday")
        private RadioHost[] saturday;
        @SerializedName("Sunday")
        private RadioHost[] sunday;

        public RadioHost[] getWeek() {
            return week;
        }

        public RadioHost[] getSaturday() {
            return saturday;
        }

        public RadioHost[] getSunday() {
            return sunday;
        }
    }

    /**
     * One schedule slot: a host with a display name, a card and a live image URL, active from the
     * hour in from up to the hour in to.
     */
    public class RadioHost implements Serializable {
        private String radio_name;
        /**
         * from and to are hours of the day; Radio.getCurrentHost compares them with the current
         * hour and its minutes.
         */
        private double from;
        private double to;
        private String card;
        private String live_img_url;

        public String getCard() {
            return card;
        }

        public double getFrom() {
            return from;
        }

        public double getTo() {
            return to;
        }

        public String getLive_img_url() {
            return live_img_url;
        }

        public String getRadio_name() {
            return radio_name;
        }
    }

    // Finds the station for a call sign; unknown call signs get an empty station
    public RadioStation getRadioStation(String call_sign){
        // Matching is exact and case-sensitive, so "KLAX" falls through to the fallback. call_sign
        // must be non-null, which Radio checks before calling. A known call sign whose entry was
        // absent from the data returns null.
        if(call_sign.equals("klax")){
            return klax;
        }else if(call_sign.equals("krzz")){
            return krzz;
        }else if(call_sign.equals("kxol")){
            return kxol;
        }else if(call_sign.equals("wcmq")){
            return wcmq;
        }else if(call_sign.equals("wley")){
            return wley;
        }else if(call_sign.equals("wmeg")){
            return wmeg;
        }else if(call_sign.equals("woda")){
            return woda;
        }else if(call_sign.equals("wpat")){
            return wpat;
        }else if(call_sign.equals("wrma")){
            return wrma;
        }else if(call_sign.equals("wrxd")){
            return wrxd;
        }else if(call_sign.equals("wskq")){
            return wskq;
        }else if(call_sign.equals("wxdj")){
            return wxdj;
        }else if(call_sign.equals("wznt")){
            return wznt;
        }
        // The fallback has null times and a zero offset, so a caller that checks getTimes skips it
        // without a null check on the station itself.
        return new RadioStation();
    }
}
