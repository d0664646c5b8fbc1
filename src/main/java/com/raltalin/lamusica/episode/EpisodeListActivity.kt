/*
 * Shows one podcast's details and its episodes grouped under date headers, loading the episodes
 * page by page as focus moves down the list. onCreate reads the Podcast from the intent, fills the
 * header views and starts the first fetch. Each OkHttp response is parsed into PodcastEpisode
 * objects and passed to sortEpisodeList, which appends headers and episodes to the list the
 * adapter shares. Row holders report focus through onChildFocusChanged, which starts the next
 * fetch near the end. isLoading is set before a fetch and cleared on the UI thread after the rows
 * are added or the fetch fails, so only one fetch runs at a time.
 */
package com.raltalin.lamusica.episode

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.raltalin.lamusica.GlideApp
import com.raltalin.lamusica.R
import com.raltalin.lamusica.handlers.ApiUrlString
import com.raltalin.lamusica.handlers.FontHandler
import com.raltalin.lamusica.models.podcast.Podcast
import com.raltalin.lamusica.models.podcast.PodcastEpisode

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class EpisodeListActivity : Activity(), OnChildFocusChangeListener {

    private var podcastData: Podcast? = null
    private lateinit var podcastLinearLayoutManager: LinearLayoutManager
    private lateinit var episodeRecyclerAdapter : EpisodeRecycler
    private lateinit var episode_recycler : RecyclerView
    private lateinit var text_podcast_title : TextView
    private lateinit var text_podcast_description : TextView
    private lateinit var image_podcast_cover : ImageView
    private val client = OkHttpClient()
    private  var episodeList: ArrayList<PodcastEpisode> = ArrayList()
    /**
     * Shared with the adapter; it holds date keys and PodcastEpisode objects interleaved, and this
     * class only ever appends to it.
     */
    private var sortedEpisodeList: ArrayList<Any> = ArrayList()
    /**
     * Size of the first page, used as the page length when computing the offsets of later pages.
     */
    private var offset : Int = 1
    private var isLoading = false
    /**
     * Count of rows shown so far, headers included; it starts at 30 so the near-end test has a
     * value before the first response.
     */
    private var totalItemsLoaded = 30
    private var currentPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_episode_list)
        episode_recycler = findViewById(R.id.episode_recycler)
        text_podcast_title = findViewById(R.id.text_podcast_title)
        text_podcast_description = findViewById(R.id.text_podcast_description)
        image_podcast_cover = findViewById(R.id.image_podcast_cover)

        this.podcastData = intent.extras?.getParcelable("podcastToLoad")
        // The !! throws if the intent carries no podcastToLoad extra.
        episodeRecyclerAdapter = EpisodeRecycler(this, sortedEpisodeList, podcastData!!, this)

        this.podcastLinearLayoutManager = LinearLayoutManager(this)
        episode_recycler.layoutManager = podcastLinearLayoutManager
        episode_recycler.adapter= episodeRecyclerAdapter

        setupUi()

        podcastData?.let {

            text_podcast_title.text = it.titleEnglish
            text_podcast_description.text = it.descriptionEnglish

            GlideApp.with(this)
                .load(it.detailViewImagery.xhdpiImageURL)
                .into(image_podcast_cover)

            loadPodcastEpisodes(it._id.getOid())

        }
    }

    override fun onChildFocusChanged(adapterPosition: Int) {
        Log.d("childFocus", "adPos: $adapterPosition")
        Log.d("childFocus", "adPos: $totalItemsLoaded")
        // Fetches when focus is within the last four rows: with 30 rows loaded, positions 26 to 29
        // trigger it, and isLoading stops a second request while one is still out.
        if (!isLoading && adapterPosition > (totalItemsLoaded - 5) ) {

            System.out.print(adapterPosition)

            isLoading   = true
            // Advanced before the request so loadMoreEpisodes builds the next offset; a failed
            // load steps it back.
            ++currentPage
            loadMoreEpisodes(podcastData?._id!!.getOid())
        }
    }

    private fun setupUi(){

        val lightFont = FontHandler.getInstance().getLightFont(this)
        val heavyFont = FontHandler.getInstance().getBoldFont(this)


        text_podcast_title.typeface = heavyFont
        text_podcast_description.typeface = lightFont

    }

    private fun loadPodcastEpisodes (podcastId : String){
        // Stops onChildFocusChanged from starting a page fetch while the first page is in flight.
        isLoading = true
        val episodeUrl = ApiUrlString.getPodcastEpisodes(podcastId)
        val request = Request.Builder().url(episodeUrl).build()
        val call = client.newCall(request)

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    Toast.makeText(this@EpisodeListActivity, "Failed to load podcast episodes", Toast.LENGTH_LONG).show()
                    isLoading = false
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // Responses that are not 2xx go through the same toast-and-reset path as network
                // errors.
                if (!response.isSuccessful) return onFailure(call, IOException("HTTP ${response.code}"))
                // Cleared so the list holds only this response's episodes before they are grouped.
                episodeList.clear()
                response.body?.let {
                    val jsonArray = try {
                        JSONObject(it.string()).getJSONArray("data")
                    } catch (e: JSONException) {
                        return onFailure(call, IOException(e))
                    }

                    for (i in 0 until jsonArray.length()) {
                        val eachEpisodeJson = jsonArray.getJSONObject(i)
                        val each_episode = Gson().fromJson(
                            eachEpisodeJson.toString(),
                            PodcastEpisode::class.java
                        )

                        episodeList.add(each_episode)
                    }
                    // If 30 episodes come back, offset is 30, so pages 1 and 2 ask for offsets 30
                    // and 60.
                    offset = episodeList.size
                    sortEpisodeList(episodeList)
                }
            }
        })

    }

    private fun loadMoreEpisodes(podcastId: String){

        var episodeUrl = ApiUrlString.getPodcastEpisodes(podcastId)
        // Skips offset times currentPage episodes, counted from the start of the feed.
        episodeUrl += "&offset=${offset * currentPage}"

        val request = Request.Builder().url(episodeUrl).build()
        val call = client.newCall(request)

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    Toast.makeText(this@EpisodeListActivity, "Failed to load podcast episodes", Toast.LENGTH_LONG).show()
                    // The same page is asked again when focus next nears the end.
                    --currentPage
                    isLoading = false
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) return onFailure(call, IOException("HTTP ${response.code}"))
                response.body?.let {
                    // A fresh list for each page, so only the new episodes are grouped and
                    // appended.
                    val newEpisodeList: ArrayList<PodcastEpisode> = ArrayList()
                    val jsonArray = try {
                        JSONObject(it.string()).getJSONArray("data")
                    } catch (e: JSONException) {
                        return onFailure(call, IOException(e))
                    }

                    for (i in 0 until jsonArray.length()) {
                        val eachEpisodeJson = jsonArray.getJSONObject(i)
                        val each_episode = Gson().fromJson(
                            eachEpisodeJson.toString(),
                            PodcastEpisode::class.java
                        )

                        newEpisodeList.add(each_episode)
                    }
                    sortEpisodeList(newEpisodeList)
                }
            }
        })

    }

    // Groups episodes by formatted date; each date key is followed by its episodes in the list.
    private fun sortEpisodeList(episodeList: ArrayList<PodcastEpisode>){

        // mutableMapOf keeps insertion order, so date groups appear in the order in which their
        // first episode arrived.
        val episodeMap: MutableMap<Any, ArrayList<PodcastEpisode>> = mutableMapOf()

        for (item in episodeList) {

            val dateKey = item.podcastFormattedDateEn

            if (episodeMap.containsKey(dateKey)) {
                episodeMap[dateKey]!!.add(item)
            } else {
                val newList: ArrayList<PodcastEpisode> = ArrayList()
                newList.add(item)
                episodeMap[dateKey] = newList
            }

        }

        // Reached from the network thread, while the adapter's list, its notification and the
        // focus change must happen on the UI thread. isLoading is cleared there, so the next fetch
        // waits until the new rows are shown.
        this@EpisodeListActivity.runOnUiThread {
            // Each key becomes a header row followed by its episodes; for example, episodes A and
            // B on one date and C on another give key1, A, B, key2, C.
            for ((key, value) in episodeMap) {
                sortedEpisodeList.add(key)
                sortedEpisodeList.addAll(value)

            }
            // Counts headers too, matching the adapter positions compared in onChildFocusChanged.
            totalItemsLoaded = sortedEpisodeList.size

            episodeRecyclerAdapter.notifyDataSetChanged()
            episode_recycler.requestFocus()
            isLoading    = false
        }
    }
}
