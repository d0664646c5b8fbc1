/*
 * Serializable playlist record with two titles, an id, podcast and sponsored flags, per-device ad
 * unit ids and explore imagery. getPlaylistName picks the title by the current locale on each
 * call. getExploreImagery passes the image URL through SecureURLResource to change its scheme to
 * HTTPS. setPodcast is the only mutator.
 */
package com.raltalin.lamusica.models.playlistModels;

import com.raltalin.lamusica.ads.Device;
import com.raltalin.lamusica.handlers.LocaleHandler;
import com.raltalin.lamusica.handlers.SecureURLResource;

import java.io.Serializable;

public class Playlist implements Serializable {

    public static String PLAYLIST_INTENT_KEY = "playlist";

    private String AmazonTVVideoAdUnitId;
    private String AndroidTVVideoAdUnitId;
    private String DFPPrerollVideoAdUnitId;
    String titleSpanish;
    String titleEnglish;

    String playlistID;
    boolean isPodcast;

    private boolean isSponsored;

    ExploreImagery exploreImagery;

    /**
     * Throws NullPointerException when exploreImagery was never filled in.
     */
    public String getExploreImagery() {
        return SecureURLResource.getInstance().
                replaceHTTPWithHTTPS(exploreImagery.getXhdpiImageURL());
    }

    public String getPlaylistId() {
        return playlistID;
    }

    public String getTitleEnglish() {
        return titleEnglish;
    }

    public String getPlaylistName() {
        if (LocaleHandler.getInstance().checkSpanishLocale()) {
            return titleSpanish;
        } else {
            return titleEnglish;
        }
    }

    /**
     * Compares device with Device.ANDROID using equals, so a null device throws. Any other value,
     * including an unknown one, returns the non-Android TV ad unit id.
     */
    public String getDFPPrerollVideoAdUnitId(String device) {
        if (device.equals(Device.ANDROID)) {
            return AndroidTVVideoAdUnitId;
        } else {
            return AmazonTVVideoAdUnitId;
        }
    }

    public boolean isSponsored() {
        return isSponsored;
    }

    public boolean isPodcast() {
        return isPodcast;
    }

    public void setPodcast(boolean podcast) {
        isPodcast = podcast;
    }

    private class ExploreImagery implements Serializable {
        private String xhdpiImageURL;

        public String getXhdpiImageURL() {
            return xhdpiImageURL;
        }
    }

}
