/*
 * Shows DJs as a grid of images, loading each DJ's explore image with Glide and growing a cell by
 * 10% while it has focus. DJs are only appended through addDj, and the owning activity shows new
 * rows by setting this adapter on its grid again. A click passes the view and its adapter position
 * to the single registered listener, which reads the DJ back through getItem.
 */
package com.raltalin.lamusica.playlists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltalin.lamusica.GlideApp;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.models.playlistModels.DJ;

import java.util.ArrayList;

public class DJAdapter extends RecyclerView.Adapter<DJAdapter.ViewHolder> {

    /**
     * Holds DJs in the order addDj received them, and that order is the grid order; nothing here
     * removes or replaces entries.
     */
    private ArrayList<DJ> djs;
    private ItemClickListener djClickListener;
    /**
     * Passed to Glide in onBindViewHolder, so image loads follow this context's lifecycle.
     */
    private Context context;

    public DJAdapter(Context context) {
        this.context = context;
        this.djs = new ArrayList<>();
    }

    @Override
    public DJAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is the layout resource id returned by getItemViewType, so it can be inflated
        // directly; attachToRoot is false because RecyclerView attaches the view itself.
        View view = inflater.inflate(viewType, parent, false);
        // Makes each cell reachable by D-pad focus so the scale listener below can fire.
        view.setFocusable(true);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // b is true on gaining focus: the cell scales to 1.1 in 100 ms, and back to 1.0
                // when focus leaves.
                if (b) {
                    view.animate().scaleX(1.1f).setDuration(100);
                    view.animate().scaleY(1.1f).setDuration(100);
                }
                else {
                    view.animate().scaleX(1.0f).setDuration(100);
                    view.animate().scaleY(1.0f).setDuration(100);
                }
            }
        });
        return new DJAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DJAdapter.ViewHolder viewHolder, int i) {
        // i is both the adapter position and the index into djs.
        GlideApp.with(context)
                .load(djs.get(i).getExploreImagery())
                .into(viewHolder.djImageView);
    }

    @Override
    public int getItemCount() {
        return djs.size();
    }

    public boolean djsEmpty() {
        return djs.isEmpty();
    }

    public DJ getItem(int i) {
        return djs.get(i);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.djClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_dj_recycler_view;
    }

    public void addDj(DJ dj) {
        djs.add(dj);
    }


    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView djImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            djImageView = itemView.findViewById(R.id.ItemDJImage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Nothing happens until setClickListener has been called; the position given is the
            // same index getItem expects.
            if (djClickListener != null) djClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
