/*
 * Holds one episode row of the episode list: it caches the row's four text views, gives them the
 * regular or bold font, and changes the row's look when focus changes. When a row gains focus, it
 * reports its adapter position to the OnChildFocusChangeListener, which the activity uses to
 * decide when to fetch the next page.
 */
package com.raltalin.lamusica.episode

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.raltalin.lamusica.R
import com.raltalin.lamusica.handlers.FontHandler

class EachEpisodeHolder(itemView: View, val childFocusListener: OnChildFocusChangeListener) : RecyclerView.ViewHolder(itemView) {
    val eachEpisodeTitle: TextView = itemView.findViewById(R.id.episode_title)
    val eachEpisodeDescription: TextView = itemView.findViewById(R.id.each_episode_description)
    val eachEpisodeTimer: TextView = itemView.findViewById(R.id.episode_time)
    val eachEpisodeAudioOnly: TextView = itemView.findViewById(R.id.episode_audio_only)

    private val typefaceRegular : Typeface = FontHandler.getInstance().getRegularFont(itemView.context)
    private val typefaceBold : Typeface = FontHandler.getInstance().getBoldFont(itemView.context)
    init {

        eachEpisodeTitle.typeface = typefaceRegular
        eachEpisodeDescription.typeface = typefaceRegular
        eachEpisodeAudioOnly.typeface = typefaceRegular
        eachEpisodeTimer.typeface = typefaceBold


        // Eight dp in pixels, computed once and set on both focus states, so the row keeps the
        // same inset with or without the background.
        val padding = inDp(8)
        itemView.onFocusChangeListener = View.OnFocusChangeListener { rowView, hasFocus ->

            if (hasFocus) {
                // Lets the listener decide from this position whether to start loading the next
                // page.
                childFocusListener.onChildFocusChanged(adapterPosition)
                val play_image: ImageView = rowView.findViewById(R.id.each_img_play)
                play_image.visibility = View.VISIBLE
                rowView.setBackgroundResource(R.drawable.each_episode_background)
                rowView.setPadding(padding, padding, padding, padding)


            } else {
                val play_image: ImageView = rowView.findViewById(R.id.each_img_play)
                play_image.visibility = View.INVISIBLE
                rowView.background = null
                rowView.setPadding(padding, padding, padding, padding)
            }
        }

    }

    /**
     * Rounds dp to the nearest pixel: at density 1.5, 8 dp gives 8 * 1.5 + 0.5 = 12.5, which
     * truncates to 12.
     */
    private fun inDp(sizeInDp: Int): Int {
        val scale = itemView.context.resources.displayMetrics.density
        return (sizeInDp * scale + 0.5f).toInt()
    }

}
