/*
 * Feeds a RecyclerView with video cards, each shown as a title and a thumbnail loaded through
 * Glide. Cards are appended with addCard into one list, which getItemCount, onBindViewHolder and
 * getItem all read by position. Every row uses a single layout whose resource id doubles as the
 * view type that onCreateViewHolder inflates. Rows enlarge while focused and report clicks, with
 * their adapter position, to the listener set through setClickListener.
 */
package com.raltalin.lamusica.videos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raltalin.lamusica.GlideApp;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.models.homeModels.Card;

import java.util.ArrayList;

public class VideoCardGroupAdapter extends RecyclerView.Adapter<VideoCardGroupAdapter.ViewHolder> {

    private ArrayList<Card> cards;
    private ItemClickListener videoClickListener;
    private Context context;

    public VideoCardGroupAdapter(Context context) {
        this.context = context;
        cards = new ArrayList<>();
    }

    /**
     * Returning the layout id lets onCreateViewHolder inflate viewType directly, so every row gets
     * item_video_recycler_view.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.item_video_recycler_view;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public VideoCardGroupAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType here is the layout resource id from getItemViewType; attachToRoot false leaves
        // adding the view to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // A focusable row can take focus during key-based navigation, which triggers the scale
        // effect below.
        view.setFocusable(true);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // A focused row scales to 110% over 100 ms, and losing focus brings it back to
                    // 100%.
                    view.animate().scaleX(1.1f).setDuration(100);
                    view.animate().scaleY(1.1f).setDuration(100);
                } else {
                    view.animate().scaleX(1f).setDuration(100);
                    view.animate().scaleY(1f).setDuration(100);
                }
            }
        });
        return new VideoCardGroupAdapter.ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(@NonNull VideoCardGroupAdapter.ViewHolder holder, int position) {
        holder.titleTextView.setText(cards.get(position).getTitle());
        // Glide loads the card's image URL into the thumbnail, using the context given to the
        // constructor.
        GlideApp.with(context).load(cards.get(position).getImageUrl()).into(holder.thumbnailImageView);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return cards.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleTextView;
        public ImageView thumbnailImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.ItemVideoTitle);
            thumbnailImageView = itemView.findViewById(R.id.ItemVideoImage);
            // The holder handles its own clicks and forwards them through onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks are dropped until setClickListener supplies a listener; the position passed
            // can be looked up with getItem.
            if (videoClickListener != null) videoClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public Card getItem(int id) {
        // A position outside 0 to size minus 1 throws IndexOutOfBoundsException from the list.
        return cards.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.videoClickListener = itemClickListener;
    }

    // implement this to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // Add new card (video) to the video group
    public void addCard(Card card) {
        // Cards are appended in call order, which fixes their row positions: the first card added
        // is row 0.
        cards.add(card);
    }
}
