/*
 * Backs a RecyclerView of video tiles, where each tile shows a Video's title and loads its
 * thumbnail with Glide. Items enter through addVideo or setVideos and are read back by position
 * with getItem. A tile grows when it gains focus and passes its position to whichever show or
 * search activity was registered, so that activity can load the next page. Clicks go to the
 * registered ItemClickListener.
 */
package com.raltalin.lamusica.videos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltalin.lamusica.GlideApp;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.models.videoModels.Video;
import com.raltalin.lamusica.search.SearchRecyclerViewActivity;
import com.raltalin.lamusica.shows.ShowVideosRecyclerViewActivity;

import java.util.ArrayList;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.ViewHolder>
{
    /**
     * This is the backing list, and its size is the item count. Neither addVideo nor setVideos
     * notifies the RecyclerView, so the owner calls a notify method after changing it.
     */
    private ArrayList<Video> videos = new ArrayList<>();
    private ItemClickListener videoClickListener;
    private ShowVideosRecyclerViewActivity showVideosRecyclerViewActivity;
    private SearchRecyclerViewActivity searchRecyclerViewActivity;

    public void setShowVideosRecyclerViewActivity(ShowVideosRecyclerViewActivity showVideosRecyclerViewActivity)
    {
        this.showVideosRecyclerViewActivity = showVideosRecyclerViewActivity; // This is needed for accessing showVideosRecyclerViewActivity.pullMoreVideosIfNeeded
    }

    public void setSearchRecyclerViewActivity(SearchRecyclerViewActivity searchRecyclerViewActivity)
    {
        this.searchRecyclerViewActivity = searchRecyclerViewActivity; // This is a call back for talking back to the search recycler view activity to be able to load new result pages
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // viewType is the layout resource id returned by getItemViewType, so it can be inflated
        // directly. attachToRoot is false because the RecyclerView adds the view itself.
        View view = layoutInflater.inflate(viewType, parent, false);
        // The tile must be focusable for the focus listener set in ViewHolder to fire. That
        // listener replaces the empty one set here.
        view.setFocusable(true);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
            }
        });
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    // This is where data is assigned to the ViewHolder Object.
    // This is called by the RecyclerView to display the data at the specified position.
    //  This method should update the contents of the ViewHolder.itemView to reflect the item at the given position.
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position)
    {
        viewHolder.titleTextView.setText(videos.get(position).getTitle());

        // Glide ties the load to this ImageView, so rebinding a recycled holder replaces the
        // earlier item's request.
        GlideApp.with(viewHolder.itemView.getContext())
                .load(videos.get(position).getThumbnailImageUrl())
                .into(viewHolder.thumbnailImageView);
    }

    @Override
    public int getItemCount()
    {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every item uses the same layout. Returning its resource id lets onCreateViewHolder
        // inflate it straight from viewType.
        return R.layout.item_video_recycler_view;
    }

    /**
     * id is a list index, as passed by onItemClick. An index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public Video getItem(int id)
    {
        return videos.get(id);
    }

    public void setClickListener(ItemClickListener itemClickListener)
    {
        this.videoClickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView titleTextView;
        public ImageView thumbnailImageView;

        public ViewHolder(View itemView)
        {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.ItemVideoTitle);
            thumbnailImageView = itemView.findViewById(R.id.ItemVideoImage);
            // Have our instance of this View.OnClickListener to be this. Our constructor imp this interface
            itemView.setOnClickListener(this);
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if(hasFocus)
                    {
                        // Scales the tile to 110% over 100 ms to mark focus, and the else branch
                        // returns it to normal size.
                        v.animate().scaleX(1.1f).setDuration(100);
                        v.animate().scaleY(1.1f).setDuration(100);
                        // The show activity takes priority, and the search activity is asked only
                        // when no show activity was set. If both are null, focus only scales the
                        // tile.
                        if(showVideosRecyclerViewActivity != null)
                            showVideosRecyclerViewActivity.pullMoreVideosIfNeeded(getAdapterPosition());
                        else if(searchRecyclerViewActivity != null)
                            searchRecyclerViewActivity.pullMoreResultsIfNeeded(getAdapterPosition());
                    }
                    else
                    {
                        v.animate().scaleX(1).setDuration(100);
                        v.animate().scaleY(1).setDuration(100);
                    }
                }
            });
        }

        @Override
        public void onClick(View view)
        {
            if(videoClickListener != null)
            {
                // getAdapterPosition gives the item's current index, which the listener can pass
                // to getItem.
                videoClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public interface ItemClickListener
    {
        void onItemClick(View view, int position);
    }

    public void clear()
    {
        this.videos = new ArrayList<>();
    }

    public void addVideo(Video video)
    {
        this.videos.add(video);
    }

    /**
     * This keeps the caller's list itself rather than a copy, so later addVideo calls also append
     * to that list.
     */
    public void setVideos(ArrayList<Video> videos)
    {
        this.videos = videos;
    }

    @Override
    public long getItemId(int position)
    {
        // The id equals the position, so the item at position 5 has id 5.
        return position;
    }
}
