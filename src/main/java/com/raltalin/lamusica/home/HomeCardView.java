/*
 * Leanback image card whose constructor sets the title text view to the shared light sans-serif
 * typeface. It finds that view through the title_text id of the inherited layout.
 */
package com.raltalin.lamusica.home;

import android.content.Context;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.handlers.FontHandler;

public class HomeCardView extends ImageCardView {
    public HomeCardView(Context context) {
        super(context);

        TextView titleTextView = findViewById(R.id.title_text);
        titleTextView.setTypeface(FontHandler.getInstance().getSansSerifLight());
    }
}
