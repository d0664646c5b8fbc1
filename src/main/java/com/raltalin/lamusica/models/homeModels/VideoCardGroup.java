/*
 * Card group reduced to the source group's cards whose type equals "video", kept in their original
 * order. Title and type are not copied from the source group, so they stay null.
 */
package com.raltalin.lamusica.models.homeModels;

import java.util.ArrayList;

public class VideoCardGroup extends CardGroup {
    public VideoCardGroup(CardGroup cardGroup) {
        ArrayList<Card> videoData = new ArrayList<>();

        for (Card card : cardGroup.getCards()) {
            if (card.getType().equals("video")) {
                videoData.add(card);
            }
        }

        Card[] videoArrayData = new Card[videoData.size()];
        for (int i = 0; i < videoData.size(); i++) {
            videoArrayData[i] = videoData.get(i);
        }

        items = videoArrayData;
    }
}
