/*
 * Image view that also holds an int position, starting at 0, which callers set and read; the view
 * itself does not use it.
 */
package com.raltalin.lamusica.models.playlistModels;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public class AlbumArtImageView extends AppCompatImageView {

    private int currentPosition = 0;

    public AlbumArtImageView(Context context) {
        super(context);
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getCurrentPosition() {
        return this.currentPosition;
    }

}
