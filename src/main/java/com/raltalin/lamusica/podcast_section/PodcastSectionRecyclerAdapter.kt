/*
 * Binds each Podcast of the shared list to a focusable card that grows while focused, shows the
 * English title and an image loaded through Glide, and opens EpisodeListActivity with that podcast
 * when clicked. The item count is read directly from the list, so whoever changes the list must
 * notify the adapter afterwards.
 */
package com.raltalin.lamusica.podcast_section

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.raltalin.lamusica.GlideApp
import com.raltalin.lamusica.R
import com.raltalin.lamusica.episode.EpisodeListActivity
import com.raltalin.lamusica.models.podcast.Podcast

class PodcastSectionRecyclerAdapter(val context: Context,
                                    val podcastData: ArrayList<Podcast>) : RecyclerView.Adapter<PodcastCardViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastCardViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.each_video_section_card, parent, false)

        // Lets the card take focus, which drives the scaling listener below.
        view.isFocusable = true

        // Enlarge the card slightly while it has focus
        view.setOnFocusChangeListener { v, hasFocus ->
            when (hasFocus) {
                true -> {
                    // Both scales reach 1.1 within 100 ms, so a focused card grows by a tenth in
                    // each direction, and losing focus returns it to 1.0.
                    v.animate().scaleX(1.1f).setDuration(100)
                    v.animate().scaleY(1.1f).setDuration(100)
                }

                else -> {
                    v.animate().scaleX(1.0f).setDuration(100)
                    v.animate().scaleY(1.0f).setDuration(100)
                }

            }
        }

        return PodcastCardViewHolder(view)

    }

    override fun getItemCount(): Int {
        return podcastData.size
    }

    override fun onBindViewHolder(holder: PodcastCardViewHolder, position: Int) {
        val podcast: Podcast = podcastData[position]

        holder.eachCardTitle.text = podcast.titleEnglish

        GlideApp
            .with(context)
            .load(podcast.exploreImagery.hdpiImageURL)
            .into(holder.eachCardImage)

        // The listener captures this position's podcast and is set again on every bind, so a
        // recycled card opens the podcast it currently shows.
        holder.itemView.setOnClickListener {
            val intentToEpisodeSection: Intent = Intent(context, EpisodeListActivity::class.java)
            intentToEpisodeSection.putExtra("podcastToLoad", podcast)
            context.startActivity(intentToEpisodeSection)
        }

    }
}
