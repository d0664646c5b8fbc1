/*
 * Backs the playlist grid with four separate playlist lists (featured, genres, moods and one DJ's
 * playlists), of which one is active at a time. The set…Active methods pick the list, and
 * getItemCount, onBindViewHolder, getItem and addPlaylist all read from or write to the list that
 * is active. The checks run in a fixed order (genres, moods, DJ, featured), and featured is the
 * fallback, so it is also used while no flag is set. Lists are kept between switches, which lets
 * the caller show a tab again without refetching.
 */
package com.raltalin.lamusica.playlists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltalin.lamusica.GlideApp;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.models.playlistModels.Playlist;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    /**
     * The four lists persist across tab switches. Only djPlaylists is ever replaced, through
     * resetDjPlaylist.
     */
    private ArrayList<Playlist> featuredPlaylists;
    private ArrayList<Playlist> genresPlaylists;
    private ArrayList<Playlist> moodsPlaylists;
    private ArrayList<Playlist> djPlaylists;
    private ItemClickListener playlistClickListener;
    /**
     * The set…Active methods clear all four flags before raising one, so at most one is true. With
     * none set, every lookup falls through to featuredPlaylists.
     */
    private boolean featuredActive;
    private boolean genresActive;
    private boolean moodsActive;
    private boolean djsPlaylistsActive;

    public PlaylistAdapter() {
        this.featuredPlaylists = new ArrayList<>();
        this.genresPlaylists = new ArrayList<>();
        this.moodsPlaylists = new ArrayList<>();
        this.djPlaylists = new ArrayList<>();
        // Leaves every flag false, so an adapter fresh from the constructor acts on
        // featuredPlaylists until a setter is called.
        resetActivePlaylist();
    }

    @Override
    public PlaylistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The viewType is the layout id from getItemViewType; RecyclerView attaches the inflated
        // view, hence attachToRoot false.
        View view = inflater.inflate(viewType, parent, false);
        view.setFocusable(true);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On focus the cell grows to 1.1 over 100 ms and returns to 1.0 when focus leaves,
                // which marks the D-pad selection.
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
        return new PlaylistAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(PlaylistAdapter.ViewHolder viewHolder, int i) {
        // Picks the list in the same order as getItemCount, so i is always checked against the
        // size of the list that is read here.
        ArrayList<Playlist> playlists;
        if (genresActive) {
            playlists = genresPlaylists;
        } else if (moodsActive) {
            playlists = moodsPlaylists;
        } else if (djsPlaylistsActive) {
            playlists = djPlaylists;
        } else {
            playlists = featuredPlaylists;
        }

        GlideApp.with(viewHolder.itemView.getContext())
                .load(playlists.get(i).getExploreImagery())
                .into(viewHolder.playlistImageView);
    }

    @Override
    public int getItemCount() {
        // Example: with moodsActive set and 12 moods loaded, the grid reports 12 rows even if
        // featuredPlaylists holds 100.
        if (genresActive) {
            return genresPlaylists.size();
        } else if (moodsActive) {
            return moodsPlaylists.size();
        } else if (djsPlaylistsActive) {
            return djPlaylists.size();
        } else {
            return featuredPlaylists.size();
        }
    }

    /**
     * These checks read their own list whatever is active; the activity uses them to decide
     * whether a tab needs a fetch. The DJ list has no such check because it is cleared before
     * every DJ fetch.
     */
    public boolean featuredEmpty() {
        return featuredPlaylists.isEmpty();
    }

    public boolean genresEmpty() {
        return genresPlaylists.isEmpty();
    }

    public boolean moodsEmpty() {
        return moodsPlaylists.isEmpty();
    }

    /**
     * Swaps in a new empty list so one DJ's playlists are not appended after the previous DJ's;
     * the active flag is left unchanged.
     */
    public void resetDjPlaylist() {
        djPlaylists = new ArrayList<>();
    }

    /**
     * Used only by the setters and the constructor; on its own it makes featuredPlaylists the list
     * in use.
     */
    private void resetActivePlaylist() {
        featuredActive = false;
        genresActive = false;
        moodsActive = false;
        djsPlaylistsActive = false;
    }

    public boolean isFeaturedActive() {
        return featuredActive;
    }

    public void setFeaturedActive() {
        resetActivePlaylist();
        featuredActive = true;
    }

    public boolean isGenresActive() {
        return genresActive;
    }

    public void setGenresActive() {
        resetActivePlaylist();
        genresActive = true;
    }

    public boolean isMoodsActive() {
        return moodsActive;
    }

    public void setMoodsActive() {
        resetActivePlaylist();
        moodsActive = true;
    }

    public boolean isDjsPlaylistsActive() {
        return djsPlaylistsActive;
    }

    public void setDjsPlaylistsActive() {
        resetActivePlaylist();
        djsPlaylistsActive = true;
    }

    /**
     * Uses the same order of checks as onBindViewHolder, so a clicked position maps to the
     * playlist drawn in that cell.
     */
    public Playlist getItem(int i) {
        if (genresActive) {
            return genresPlaylists.get(i);
        } else if (moodsActive) {
            return moodsPlaylists.get(i);
        } else if (djsPlaylistsActive) {
            return djPlaylists.get(i);
        } else {
            return featuredPlaylists.get(i);
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.playlistClickListener = itemClickListener;
    }

    /**
     * Routes to the list that is active when called, not when the request began, so the active
     * flag must not change between starting a fetch and adding its results.
     */
    public void addPlaylist(Playlist playlist) {
        if (genresActive) {
            genresPlaylists.add(playlist);
        } else if (moodsActive) {
            moodsPlaylists.add(playlist);
        } else if (djsPlaylistsActive) {
            // Playlists added under the DJ flag are marked as podcasts before storing; the other
            // lists keep the value the object already has.
            playlist.setPodcast(true);
            djPlaylists.add(playlist);
        } else {
            featuredPlaylists.add(playlist);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, and its resource id doubles as the view type that
        // onCreateViewHolder inflates.
        return R.layout.item_playlist_recycler_view;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView playlistImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            playlistImageView = itemView.findViewById(R.id.ItemPlaylistImage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener receives the adapter position at click time and resolves it through
            // getItem against the list active at that moment.
            if (playlistClickListener != null) playlistClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
