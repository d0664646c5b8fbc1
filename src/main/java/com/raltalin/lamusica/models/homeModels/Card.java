/*
 * Serializable home card holding an id, a type, English and Spanish titles and subtitles, two
 * image URLs and a livestream flag. The title and subtitle getters ask LocaleHandler on every
 * call, so the text follows the current locale rather than the locale at creation time.
 */
package com.raltalin.lamusica.models.homeModels;

import com.raltalin.lamusica.handlers.LocaleHandler;

import java.io.Serializable;

public class Card implements Serializable {
    public static String LIVESTREAM_INTENT_KEY = "is_livestream";

    private String id;
    private String type;
    private String titleEnglish;
    private String titleSpanish;
    private String subtitleEnglish;
    private String subtitleSpanish;

    private String large_img;
    private String img;
    private boolean is_livestream;

    /**
     * The one title fills both languages, so getTitle returns it in any locale. Type, subtitles,
     * the large image and the flag keep their default values.
     */
    public Card(String id, String title, String imageUrl) {
        this.id = id;
        this.titleEnglish = title;
        this.titleSpanish = title;
        this.img = imageUrl;
    }

    public String getTitle() {
        if (LocaleHandler.getInstance().checkSpanishLocale()) {
            return titleSpanish;
        } else {
            return titleEnglish;
        }
    }

    public String getSubTitle() {
        if (LocaleHandler.getInstance().checkSpanishLocale()) {
            return subtitleSpanish;
        } else {
            return subtitleEnglish;
        }
    }

    public boolean checkIfIsLivestream() {
        if (is_livestream) {
            return is_livestream;
        } else {
            return false;
        }
    }

    public String getLargeImgUrl() {
        return large_img;
    }

    public String getImageUrl() {
        return img;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
