/*
 * Leanback presenter that turns Card items into HomeCardView tiles for a browse row.
 * onCreateViewHolder builds one focusable card with a black info area, and onBindViewHolder sets
 * the localized title, sizes the image area and has Glide load the card image into it.
 * onUnbindViewHolder clears the badge and main images, so a recycled view does not show a stale
 * picture before its next bind.
 */
package com.raltalin.lamusica.home;

import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.raltalin.lamusica.GlideApp;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.models.homeModels.Card;

public class CardPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        HomeCardView homeCardView = new HomeCardView(parent.getContext());

        homeCardView.setInfoAreaBackgroundColor(
                parent.getRootView().getContext().getResources().getColor(R.color.black));
        homeCardView.setFocusable(true);
        homeCardView.setFocusableInTouchMode(true);

        return new Presenter.ViewHolder(homeCardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // 240 by 95 dp are converted to pixels with the display density. At density 2.0 that gives
        // 480 by 190 px, and the cast drops any fraction.
        int displayCardWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                240, viewHolder.view.getContext().getResources().getDisplayMetrics());
        int displayCardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                95, viewHolder.view.getContext().getResources().getDisplayMetrics());

        // The casts expect the row adapter to hold only Card items and views made by
        // onCreateViewHolder. Any other type throws ClassCastException.
        Card card = (Card) item;
        HomeCardView cardView = (HomeCardView) viewHolder.view;

        cardView.setTitleText(card.getTitle());
        cardView.setMainImageDimensions(displayCardWidth, displayCardHeight);

        GlideApp
                .with(viewHolder.view.getContext())
                .load(card.getImageUrl())
                .placeholder(R.color.black)
                .centerCrop()
                .into(cardView.getMainImageView());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        HomeCardView cardView = (HomeCardView) viewHolder.view;
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
