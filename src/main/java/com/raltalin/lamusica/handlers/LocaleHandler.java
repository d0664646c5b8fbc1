/*
 * Reports whether the default locale's display language name contains español, as it does when the
 * device language is Spanish.
 */
package com.raltalin.lamusica.handlers;

import java.util.Locale;

public class LocaleHandler {


    private static final LocaleHandler ourInstance = new LocaleHandler();

    public static LocaleHandler getInstance() {
        return ourInstance;
    }

    private LocaleHandler() {
    }

    public boolean checkSpanishLocale() {
        return (Locale.getDefault().getDisplayLanguage().contains("español"));
    }
}
