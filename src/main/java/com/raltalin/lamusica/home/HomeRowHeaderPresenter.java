/*
 * Row header presenter that shows each ListRow's header name in a bold font. The header is moved
 * 25 dp down from its default layout position, which is 50 px at density 2.0.
 */
package com.raltalin.lamusica.home;

import android.util.TypedValue;
import android.widget.TextView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.handlers.FontHandler;

public class HomeRowHeaderPresenter extends RowHeaderPresenter {
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Items are cast to ListRow, so a row of any other type would throw ClassCastException
        // here.
        ListRow row = (ListRow) item;
        TextView title = viewHolder.view.findViewById(R.id.row_header);
        title.setTranslationY(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                25, viewHolder.view.getContext().getResources().getDisplayMetrics()));
        title.setTypeface(FontHandler.getInstance().getBoldFont(viewHolder.view.getContext()));
        title.setText(row.getHeaderItem().getName());
    }
}
