/*
 * Holds one video card's image and title views for a RecyclerView row, finding them once when the
 * holder is created and giving the title the regular typeface.
 */
package com.raltalin.lamusica.video_section

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.raltalin.lamusica.R
import com.raltalin.lamusica.handlers.FontHandler

class VideoSectionViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
    val eachCardImage: ImageView
    val eachCardTitle: TextView
    init {
        eachCardImage = itemView.findViewById(R.id.each_video_image)
        eachCardTitle = itemView.findViewById(R.id.each_video_title)
        // The typeface is set once per holder here, not each time the row is bound.
        eachCardTitle.typeface = FontHandler.getInstance().getRegularFont(itemView.context)
    }
}
