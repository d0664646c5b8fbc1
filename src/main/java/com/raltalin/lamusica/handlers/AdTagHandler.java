/*
 * Builds the ad request URL for video ads through one shared instance: getAdUriTag puts the
 * caller's tag in the iu parameter, or a fixed default when the tag is null or empty, and appends
 * the current time in seconds as the correlator.
 */
package com.raltalin.lamusica.handlers;

import android.util.Log;

public class AdTagHandler {

    private static final AdTagHandler ourInstance = new AdTagHandler();
    private String dfpAdTag;
    private final String googleTag = "https://pubads.g.doubleclick.net/gampad/ads?" +
            "sz=640x480&" +
            "iu=/124319096/external/single_ad_samples&" +
            "ciu_szs=300x250&impl=s&gdfp_req=1&" +
            "env=vp&" +
            "output=vast&" +
            "unviewed_position_start=1&" +
            "cust_params=deployment%3Ddevsite%26sample_ct%3Dlinear&correlator=";

    public static AdTagHandler getInstance() {
        return ourInstance;
    }

    private AdTagHandler() {
    }

    public String getAdUriTag(String adTag) {

        // Null and empty tags both fall back to the fixed default, so the iu parameter is never
        // blank.
        this.dfpAdTag = adTag !=null&&!adTag.isEmpty()?adTag:"124319096";

        String adUriString = "https://pubads.g.doubleclick.net/gampad/ads?" +
                "sz=640x480&" +
                "iu=" + dfpAdTag + "&" +
                "env=vp" +
                "&gdfp_req=1&unviewed_position_start=1&ciu_szs=300x250&" +
                "impl=s&gdfp_req=1&output=vast&correlator=";

        // Whole seconds since the epoch end the URL, e.g. 12345678 ms gives correlator=12345, so
        // calls in different seconds get different URLs.
        adUriString += (System.currentTimeMillis() / 1000L);

        Log.d("AdsTracking", "adTag=" + adTag);


        return adUriString;
    }

}
