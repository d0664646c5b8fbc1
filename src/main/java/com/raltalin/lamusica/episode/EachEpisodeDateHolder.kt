/*
 * Binds the date header row of the episode list: it finds the header text view once for each
 * holder and sets it in the bold font from FontHandler.
 */
package com.raltalin.lamusica.episode

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.raltalin.lamusica.R
import com.raltalin.lamusica.handlers.FontHandler

class EachEpisodeDateHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val eachCardDateTitle: TextView = itemView.findViewById(R.id.each_episode_date_header)
    private val typefaceBold : Typeface = FontHandler.getInstance().getBoldFont(itemView.context)


    init {
        eachCardDateTitle.typeface = typefaceBold
    }

}
