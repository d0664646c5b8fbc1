/*
 * Shows video cards in a RecyclerView, each with a title and a Glide-loaded thumbnail, that grow
 * to 1.1 times their size while focused. Clicking a card opens VideoPlayerActivity with the
 * clicked Video as an extra. The adapter reads whatever list it was last given through
 * updateVideoList.
 */
package com.raltalin.lamusica.video_section

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.raltalin.lamusica.GlideApp
import com.raltalin.lamusica.R
import com.raltalin.lamusica.models.videoModels.Video
import com.raltalin.lamusica.videos.VideoPlayerActivity

class VideoSectionRecyclerAdapter(val context: Context) : RecyclerView.Adapter<VideoSectionViewHolder>() {
    private var videoList = ArrayList<Video>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoSectionViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.each_video_section_card, parent, false)
        itemView.isFocusable = true
        itemView.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus){
                v.animate().scaleX(1.1f).setDuration(100)
                v.animate().scaleY(1.1f).setDuration(100)
            } else{
                v.animate().scaleX(1f).setDuration(100)
                v.animate().scaleY(1f).setDuration(100)
            }
        })

        return VideoSectionViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: VideoSectionViewHolder, position: Int) {
        val currentVideo = videoList.get(position)
        holder.eachCardTitle.text = currentVideo.title

        GlideApp.with(context).load(currentVideo.thumbnailImageUrl).into(holder.eachCardImage)

        // The listener is set again on every bind and captures the Video for this position, so a
        // recycled view opens the video it now shows.
        holder.itemView.setOnClickListener {
            val playerIntent = Intent(context, VideoPlayerActivity::class.java)
            // Video must be Serializable or Parcelable for this putExtra call to compile.
            playerIntent.putExtra(Video.VIDEO_INTENT_KEY, currentVideo)
            context.startActivity(playerIntent)

        }
    }

    override fun getItemCount(): Int {
        return videoList.size
    }

    fun updateVideoList(videoData : ArrayList<Video>){
        // Keeps the caller's list rather than a copy and redraws everything; items appended to
        // that list later need their own notify call.
        videoList = videoData
        notifyDataSetChanged()
    }


}
