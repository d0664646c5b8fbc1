/*
 * Adapts a mixed list to a RecyclerView in which String entries become non-focusable date headers
 * and PodcastEpisode entries become focusable episode rows. The view type is picked from each
 * element's runtime class, and binding then branches on the holder class. Binding an episode fills
 * in its text and badges, chooses an ad unit id by device type, and sets a click listener that
 * starts one of two playback activities. contentList must hold only String and PodcastEpisode
 * values: anything else gets type 1, and the cast in binding throws.
 */
package com.raltalin.lamusica.episode

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.raltalin.lamusica.R
import com.raltalin.lamusica.ads.Device
import com.raltalin.lamusica.analytics.Events
import com.raltalin.lamusica.models.podcast.Podcast
import com.raltalin.lamusica.models.podcast.PodcastEpisode
import com.raltalin.lamusica.videos.VideoPlayerActivity

/**
 * contentList is read by position on every call, and childFocusListener is handed only to episode
 * holders.
 */
class EpisodeRecycler(
    val context: Context,
    val contentList: ArrayList<Any>,
    val podcastData: Podcast,
    private val childFocusListener: OnChildFocusChangeListener
) : RecyclerView.Adapter<ViewHolder>() {
    override fun getItemCount(): Int {
        return contentList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Type 0 marks a String date header and type 1 everything else, and onCreateViewHolder
        // relies on exactly these two values.
        return if (contentList[position] is String) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder
        if (viewType == 0) {
            val date_view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.each_episode_date_text, parent, false)
            // Headers cannot take focus, so focus moves only between episode rows.
            date_view.isFocusable = false
            viewHolder = EachEpisodeDateHolder(date_view)
        } else {
            val each_view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.each_episode_content, parent, false)
            each_view.isFocusable = true
            viewHolder = EachEpisodeHolder(each_view, childFocusListener)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The holder class matches the view type that getItemViewType chose for this position, so
        // the casts below line up with the element.
        if (holder is EachEpisodeDateHolder) {
            val text = contentList[position] as String
            holder.eachCardDateTitle.text = text
        } else {
            val eachEpisodeHolder = holder as EachEpisodeHolder
            val episodeData = contentList[position] as PodcastEpisode

            // A null videoUrl and an empty one both count as audio-only, and this single flag
            // drives both the badge and which activity a click opens.
            val isAudioOnlyEpisode: Boolean = episodeData.videoUrl == null || episodeData.videoUrl?.length == 0

            eachEpisodeHolder.eachEpisodeTitle.text = episodeData.podcastEpisodeTitleEn
            eachEpisodeHolder.eachEpisodeDescription.text = episodeData.podcastMetaDescription
            // Visibility is set in both branches because holders are recycled, and a GONE left
            // over from an earlier row would otherwise stay.
            if (episodeData.podcastMetaDescription.isEmpty()) {
                eachEpisodeHolder.eachEpisodeDescription.visibility = View.GONE
            } else {
                eachEpisodeHolder.eachEpisodeDescription.visibility = View.VISIBLE
            }
            // Integer division truncates, so a duration of 125 shows "2 min" and any value under
            // 60 shows "0 min".
            eachEpisodeHolder.eachEpisodeTimer.text = (episodeData.duration / 60).toString() + " min"
            if (isAudioOnlyEpisode) {
                eachEpisodeHolder.eachEpisodeAudioOnly.visibility = View.VISIBLE
            } else {
                eachEpisodeHolder.eachEpisodeAudioOnly.visibility = View.GONE
            }

            // Stays empty when getDeviceType returns null.
            var dfpAdUnit = ""
            //Determine from what platform we clicked on
            val deviceType =
                Device.getDeviceType(context.applicationContext.packageManager)

            deviceType?.let {
                // Any non-null device type other than Device.ANDROID gets the Amazon TV ad unit.
                dfpAdUnit = when (it) {
                    Device.ANDROID -> podcastData.AndroidTVVideoAdUnitId
                    else -> podcastData.AmazonTVVideoAdUnitId
                }
            }
                // The listener captures episodeData, isAudioOnlyEpisode and dfpAdUnit as they were
                // at bind time, and the next bind replaces it.
                holder.itemView.setOnClickListener {
                    Events.setCurrent("PodcastSession")
                    //If the Episode has a video
                    if (!isAudioOnlyEpisode) {
                        // Video episodes open VideoPlayerActivity, but the episode still goes
                        // under EpisodePlaybackActivity's EPISODE_CONTENT key.
                        val intent = Intent(context, VideoPlayerActivity::class.java)
                        intent.putExtra(EpisodePlaybackActivity.EPISODE_CONTENT, episodeData)
                        intent.putExtra(VideoPlayerActivity.CONTENT_TYPE_EPISODE, true)
                        intent.putExtra(VideoPlayerActivity.EPISODE_DFP_AD_UNIT, dfpAdUnit)
                        intent.putExtra(VideoPlayerActivity.EPISODE_IS_SPONSORED, podcastData.isSponsored)
                        context.startActivity(intent)
                    }
                    else {
                        // The audio-only path uses VideoPlayerActivity's keys for the ad unit and
                        // sponsorship extras.
                        val intent = Intent(context, EpisodePlaybackActivity::class.java)
                        intent.putExtra(EpisodePlaybackActivity.EPISODE_CONTENT, episodeData)
                        intent.putExtra(EpisodePlaybackActivity.CONTENT_TYPE_VIDEO, false)
                        intent.putExtra(VideoPlayerActivity.EPISODE_DFP_AD_UNIT, dfpAdUnit)
                        intent.putExtra(VideoPlayerActivity.EPISODE_IS_SPONSORED, podcastData.isSponsored)
                        context.startActivity(intent)
                    }
            }
        }
    }
}
