/*
 * Adapter for a row of show banners. Each item shows its Show's banner loaded with Glide, grows to
 * 1.1 times its size while focused, and reports focus and clicks to one ItemListener with the
 * item's adapter position. Shows are added one at a time through addShow, which does not notify
 * the RecyclerView, so the owner must refresh the adapter after adding.
 */
package com.raltalin.lamusica.shows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raltalin.lamusica.GlideApp;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.models.showModels.Show;

import java.util.ArrayList;

public class ShowsAdapter extends RecyclerView.Adapter<ShowsAdapter.ViewHolder> {

    private ArrayList<Show> shows = new ArrayList<>();
    private ItemListener showListener;

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is the layout resource id returned by getItemViewType, so every item inflates
        // item_show_recycler_view.
        View view = inflater.inflate(viewType, parent, false);

        // Items must be focusable so that focus movement reaches them and fires the focus listener
        // below.
        view.setFocusable(true);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_show_recycler_view;
    }

    // binds the data to the View in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Show show = shows.get(position);

        GlideApp.with(holder.itemView.getContext()).load(show.getBannerURL()).into(holder.bannerImageView);
    }

    @Override
    public int getItemCount() {
        return shows.size();
    }

    public Show getItem(int id) {
        return shows.get(id);
    }

    public void setClickListener(ItemListener itemListener) {
        this.showListener = itemListener;
    }

    public void addShow(Show show) {
        shows.add(show);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView bannerImageView;
        public TextView titleTextView;

        // stores and recycles views as they are scrolled off screen
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            bannerImageView = itemView.findViewById(R.id.ItemShowImage);

            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Focus is reported to the listener before scaling starts. The listener
                        // set by setClickListener is also the one told of focus.
                        showListener.onItemFocus(v, getAdapterPosition());
                        // Both axes animate to 1.1 over 100 ms; losing focus animates them back to
                        // 1.0 over the same time.
                        v.animate().scaleX(1.1f).setDuration(100);
                        v.animate().scaleY(1.1f).setDuration(100);
                    } else {
                        v.animate().scaleX(1.0f).setDuration(100);
                        v.animate().scaleY(1.0f).setDuration(100);
                    }
                }
            });
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored until a listener is set.
            if (showListener != null) {
                showListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Implemented by the owning screen: onItemClick is called when an item is clicked, and
     * onItemFocus whenever an item gains focus.
     */
    public interface ItemListener {
        void onItemClick(View view, int position);
        void onItemFocus(View view, int position);
    }
}
