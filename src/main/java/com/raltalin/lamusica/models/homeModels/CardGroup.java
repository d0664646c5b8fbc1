/*
 * Serializable group of cards with a type and an English and a Spanish title. getTitle picks one
 * of the titles by the current locale on each call. items is protected so that subclasses can
 * replace the card array.
 */
package com.raltalin.lamusica.models.homeModels;

import com.raltalin.lamusica.handlers.LocaleHandler;

import java.io.Serializable;

public class CardGroup implements Serializable {

    public static String CARDGROUP_INTENT_KEY = "cardgroup";

    private String titleEnglish;
    private String titleSpanish;
    private String type;
    protected Card[] items;

    public String getTitle() {
        if (LocaleHandler.getInstance().checkSpanishLocale()) {
            return titleSpanish;
        } else {
            return titleEnglish;
        }
    }

    public String getType() {
        return type;
    }

    public Card[] getCards() {
        return items;
    }
}
