/*
 * Holds the title and image views of one podcast card, looked up once when the holder is created,
 * and gives the title the regular font from FontHandler at that time.
 */
package com.raltalin.lamusica.podcast_section

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.raltalin.lamusica.R
import com.raltalin.lamusica.handlers.FontHandler

class PodcastCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val eachCardTitle: TextView = itemView.findViewById(R.id.each_video_title)
    val eachCardImage: ImageView = itemView.findViewById(R.id.each_video_image)

    init {
        eachCardTitle.typeface = FontHandler.getInstance().getRegularFont(itemView.context)
    }
}
