/*
 * Holds one video's metadata: localized title and description, id, category, images, HLS stream
 * URLs, related videos and ad settings. The nested private classes mirror the nested shape of the
 * data, and @SerializedName covers keys that are not valid Java names. Getters walk these objects
 * down to a single string. They rewrite image and stream URLs through SecureURLResource and choose
 * between en and es text through LocaleHandler on each call, so the result follows the locale in
 * force at the time of the call.
 */
package com.raltalin.lamusica.models.videoModels;

import com.google.gson.annotations.SerializedName;
import com.raltalin.lamusica.ads.Device;
import com.raltalin.lamusica.handlers.LocaleHandler;
import com.raltalin.lamusica.handlers.SecureURLResource;

import java.io.Serializable;

public class Video implements Serializable {

    public static String VIDEO_INTENT_KEY = "video";

    private String show;
    private VideoId _id;
    private VideoFiles file;
    private Title title;
    private Images images;
    private RelatedVideo[] related;
    private Description description;
    private Categories categories;
    private boolean isSponsored;
    private String DFPPrerollVideoAdUnitId;
    private String AmazonTVVideoAdUnitId;
    private String AndroidTVVideoAdUnitId;

    private class LandscapeVideo implements Serializable{
        private String m3u8;

        public String getM3u8() {
            return m3u8;
        }
    }

    private class PortraitVideo implements Serializable {

        private String m3u8;

        public String getM3u8() {
            return m3u8;
        }
    }

    private class VideoFiles implements Serializable {

        private LandscapeVideo landscape;
        private PortraitVideo portrait;

        public LandscapeVideo getLandscape() {
            return landscape;
        }

        public PortraitVideo getPortrait() {
            return portrait;
        }
    }

    /**
     * Public so that callers can read the entries returned by getRelatedVideos; its title follows
     * the same locale rule as Video.getTitle.
     */
    public class RelatedVideo implements Serializable {

        private String id;
        private Title title;
        private Images images;

        public String getTitle(){
            if(LocaleHandler.getInstance().checkSpanishLocale()){
                return title.getEs();
            }else{
                return title.getEn();
            }
        }
        public String getId() {
            return id;
        }

        /**
         * Returns the stored URL unchanged, without the SecureURLResource rewrite that
         * Video.getThumbnailImageUrl applies; images and its thumbnail must be non-null.
         */
        public String getThumbnailImageUrl(){
            return images.getThumbnail().getXhdpiImageURL();
        }
    }

    private class Title implements Serializable {
        private String en;
        private String es;

        public String getEn() {
            return en;
        }

        public String getEs() {
            return es;
        }
    }

    private class LandingImages implements Serializable{
        /**
         * A Java field name cannot start with a digit, so the key "3xImageURL" is mapped to
         * ImageURL3X.
         */
        @SerializedName("3xImageURL")
        private String ImageURL3X;

        public String getImageURL3X() {
            return ImageURL3X;
        }
    }


    private class FeaturedImages implements Serializable{
        private String xhdpiImageURL;

        public String getXhdpiImageURL() {
            return xhdpiImageURL;
        }
    }


    private class Images implements Serializable {
        private LandingImages landing;
        private FeaturedImages featured;
        private ThumbnailImages thumbnail;

        public FeaturedImages getFeatured() {
            return featured;
        }

        public LandingImages getLanding() {
            return landing;
        }
        public ThumbnailImages getThumbnail() {
            return thumbnail;
        }
    }

    private class VideoId implements Serializable {
        private String $oid;

        public String get$oid() {
            return $oid;
        }
    }

    private class Description implements Serializable {
        private String en;
        private String es;

        public String getEn() {
            return en;
        }

        public String getEs() {
            return es;
        }
    }

    private class Categories implements Serializable {
        private String primary;

        public String getPrimary() {
            return primary;
        }
    }

    private class ThumbnailImages implements Serializable{
        private String xhdpiImageURL;

        public String getXhdpiImageURL() {
            return xhdpiImageURL;
        }
    }

    /**
     * A Spanish locale gives es and any other locale gives en; title must be non-null.
     */
    public String getTitle(){
        if(LocaleHandler.getInstance().checkSpanishLocale()){
            return title.getEs();
        }else{
            return title.getEn();
        }
    }
    public String getDescription(){
        if(LocaleHandler.getInstance().checkSpanishLocale()){
            return description.getEs();
        }else{
            return description.getEn();
        }
    }
    public String getPrimaryCategory() { return categories.getPrimary(); }

    public String getId() {
        return _id.get$oid();
    }

    /**
     * Follows images, then thumbnail, then xhdpiImageURL, and each step must be non-null before
     * the HTTPS rewrite is applied.
     */
    public String getThumbnailImageUrl(){
        return SecureURLResource.getInstance().replaceHTTPWithHTTPS(images.getThumbnail().getXhdpiImageURL());
    }


    /**
     * Returns the landscape m3u8 playlist URL after the HTTPS rewrite; file and its landscape
     * entry must be non-null.
     */
    public String getLandscapeVideoUrl(){
        return SecureURLResource.getInstance().replaceHTTPWithHTTPS(file.getLandscape().getM3u8());
    }
    public RelatedVideo[] getRelatedVideos() {
        return related;
    }

    /**
     * Reads related.length directly, so related must be non-null, whereas getRelatedVideos returns
     * null unchanged.
     */
    public int getRelatedVideoLength(){
        return related.length;
    }

    private class StartDate implements Serializable {
        private String $date;

        public String get$date() {
            return $date;
        }
    }

    private class Available implements Serializable {
        private StartDate start;

        public StartDate getStart() {
            return start;
        }

    }

    /**
     * Same rule as in Radio: Device.ANDROID gives AndroidTVVideoAdUnitId, and any other non-null
     * device gives AmazonTVVideoAdUnitId.
     */
    public String getDFPPrerollVideoAdUnitId(String device) {
        if(device.equals(Device.ANDROID)){
            return AndroidTVVideoAdUnitId;
        }else{
            return AmazonTVVideoAdUnitId;
        }
    }

    /**
     * Returns false when the flag was never set, since a primitive boolean defaults to false.
     */
    public boolean isSponsored() { return isSponsored; }
    
}
