/*
 * Shows search results as focusable cards in a RecyclerView, each with a Glide-loaded thumbnail, a
 * title and a type label. The list given to setContentList is read by position in binding, in
 * getItem and in the click handler, so all three see the same list. A card grows to 1.1 times its
 * size while it has focus and shrinks back when focus leaves. A click reports the result and its
 * position to the ItemClickListener passed to the constructor.
 */
package com.raltalin.lamusica.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.raltalin.lamusica.GlideApp
import com.raltalin.lamusica.R
import com.raltalin.lamusica.handlers.FontHandler
import com.raltalin.lamusica.models.search.Search

class SearchAdapter(
    val searchRecActivity: SearchRecyclerViewActivity,
    val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<SearchAdapter.SearchHolder>() {

    private var contentList = ArrayList<Search>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.each_search_layout, parent, false)
        // Cards must be focusable so that focus can move between them and the scale listener below
        // can fire.
        view.isFocusable = true
        view.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.animate().scaleX(1.1f).setDuration(100)
                v.animate().scaleY(1.1f).setDuration(100)
            } else {
                v.animate().scaleX(1f).setDuration(100)
                v.animate().scaleY(1f).setDuration(100)
            }
        })
        return SearchHolder(view)
    }

    override fun onBindViewHolder(holder: SearchHolder, position: Int) {
        holder.searchTitle.text = contentList[position].title.en
        holder.searchType.text = contentList[position].type
        GlideApp.with(searchRecActivity.applicationContext).load(contentList[position].thumbnail)
            .into(holder.searchImage)
    }

    override fun getItemCount(): Int {
        return contentList.size
    }

    fun setContentList(contents: ArrayList<Search>) {
        // This stores the caller's list itself, not a copy, and sends no change notification.
        this.contentList = contents
    }

    fun getItem(position: Int): Search {
        return contentList[position]
    }

    inner class SearchHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val searchImage: ImageView = itemView.findViewById(R.id.each_search_image)
        val searchTitle: TextView = itemView.findViewById(R.id.each_search_title)
        val searchType: TextView = itemView.findViewById(R.id.each_search_type)


        init {
            searchImage.clipToOutline = true
            searchType.typeface = FontHandler.getInstance().getRegularFont(itemView.context)
            searchTitle.typeface = FontHandler.getInstance().getRegularFont(itemView.context)

            // The listener is set once per holder and reads adapterPosition only when the click
            // happens, so a recycled holder reports whichever result it shows at that moment.
            itemView.setOnClickListener {
                itemClickListener.onItemClick(contentList[adapterPosition], adapterPosition)
            }

        }
    }

    interface ItemClickListener {
        fun onItemClick(item: Search, position: Int)
    }
}
