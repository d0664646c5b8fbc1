/*
 * Holds a show's title, image URLs, visibility flag, id and description in two languages. Image
 * URLs are rewritten through SecureURLResource on each call, and the description is chosen by the
 * current locale from LocaleHandler.
 */
package com.raltalin.lamusica.models.showModels;

import com.raltalin.lamusica.handlers.LocaleHandler;
import com.raltalin.lamusica.handlers.SecureURLResource;

import java.io.Serializable;

public class Show implements Serializable {

    public static String SHOW_INTENT_KEY = "show";

    private String bannerURL;
    private String title;
    private String appleTVHeaderURL;
    private Boolean visible_on_web;
    private Description description;
    private ShowId _id;

    public String getTitle(){
        return title;
    }

    public String getBannerURL(){
        return SecureURLResource.getInstance().replaceHTTPWithHTTPS(bannerURL);
    }

    public String getAppleTVHeaderURL(){
        return SecureURLResource.getInstance().replaceHTTPWithHTTPS(appleTVHeaderURL);
    }
    /**
     * The id is stored as a nested object with a $oid entry, so _id must be non-null.
     */
    public String getShowId(){
        return _id.get$oid();
    }

    /**
     * A Spanish locale gives es and any other locale gives en; description must be non-null.
     */
    public String getDescription(){
        if(LocaleHandler.getInstance().checkSpanishLocale()){
            return description.getEs();
        }else{
            return description.getEn();
        }
    }
    /**
     * A boxed Boolean, so it returns null when the value was never set.
     */
    public Boolean isVisible() {
        return visible_on_web;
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

    private class ShowId implements Serializable {
        private String $oid;

        public String get$oid() {
            return $oid;
        }
    }
}
