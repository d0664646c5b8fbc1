package com.raltalin.lamusica.analytics;

import com.raltalin.lamusica.models.homeModels.Card;

/**
 * The home card last clicked, kept for AnalyticsManager.openedHomepageItem: the card, the number of
 * cards in its group, its row index and its index within the row.
 */
public class OpenedHomepageItem {

    private static Card card;
    private static int groupSize;
    private static int row;
    private static int index;

    public static void set(Card card, int groupSize, int row, int index) {
        OpenedHomepageItem.card = card;
        OpenedHomepageItem.groupSize = groupSize;
        OpenedHomepageItem.row = row;
        OpenedHomepageItem.index = index;
    }

    static Card getCard() {
        return card;
    }

    static int getGroupSize() {
        return groupSize;
    }

    static int getRow() {
        return row;
    }

    static int getIndex() {
        return index;
    }
}
