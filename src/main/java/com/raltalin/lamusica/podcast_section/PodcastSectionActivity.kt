/*
 * Shows the podcast section as a three-column grid of cards, with the navigation bar added and its
 * podcast button focused and selected. onCreate builds the views and adapter before it starts the
 * download, so the reply always has an adapter to notify. The request runs through OkHttp, and
 * each element of the reply's "data" array becomes a Podcast via Gson. The activity and adapter
 * share one list, podcastData, which is changed only on the main thread. Network errors,
 * non-success status codes and JSON without a "data" array all end in the same toast.
 */
package com.raltalin.lamusica.podcast_section

import android.app.Activity
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.raltalin.lamusica.R
import com.raltalin.lamusica.handlers.ApiUrlString
import com.raltalin.lamusica.handlers.BackGroundColorHandler
import com.raltalin.lamusica.handlers.NavigationHandler
import com.raltalin.lamusica.models.podcast.Podcast

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class PodcastSectionActivity : Activity() {
    lateinit var podcastRecyclerView: RecyclerView
    lateinit var sectionAdapter: PodcastSectionRecyclerAdapter
    lateinit var progressBar: ProgressBar
    lateinit var navigationHandler: NavigationHandler
    var client = OkHttpClient()
    /**
     * This is the same instance the adapter reads, and it starts empty, so the grid shows no cards
     * until the fetch fills it.
     */
    var podcastData: ArrayList<Podcast> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_podcast_section)

        val podcastSectionLayout: ConstraintLayout =
            findViewById(R.id.podcast_section_layout)

        BackGroundColorHandler.getInstance().setBackgroundColor(podcastSectionLayout, this)

        setupNavigationView(podcastSectionLayout)

        podcastRecyclerView = findViewById(R.id.podcast_card_list_recycler)
        sectionAdapter = PodcastSectionRecyclerAdapter(this, podcastData)
        progressBar = findViewById(R.id.podcast_section_progress)

        // Three cards per row.
        val recyclerViewLayoutManager = GridLayoutManager(this, 3)

        podcastRecyclerView.layoutManager = recyclerViewLayoutManager
        podcastRecyclerView.adapter = sectionAdapter
        podcastRecyclerView.setPreserveFocusAfterLayout(true)

        fetchPodcastInfo()
    }

    private fun setupNavigationView(mainLayout: ConstraintLayout) {
        // The bar is inflated with no parent, so it is attached only by the addView call below.
        val navigationView = layoutInflater.inflate(R.layout.navigation_bar_view, null)

        mainLayout.addView(navigationView)

        navigationHandler = NavigationHandler(this)

        // Marks this section as the current one in the navigation bar and gives it the initial
        // focus.
        navigationHandler.podcastButton.requestFocus()
        navigationHandler.podcastButton.isSelected = true
    }

    private fun fetchPodcastInfo() {
        val podcastSectionURL = ApiUrlString.getPodcastSectionUrl()

        val request = Request.Builder()
            .url(podcastSectionURL)
            .build()

        val call = client.newCall(request)

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    Toast.makeText(this@PodcastSectionActivity, "Failed to load podcasts", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(
                call: Call,
                response: Response
            ) {
                // Any status outside 200–299 takes the failure path, so a 404 shows the same toast
                // as a lost connection.
                if (!response.isSuccessful) return onFailure(call, IOException("HTTP ${response.code}"))

                val podcasts = ArrayList<Podcast>()

                // With a null body nothing happens, and the list keeps its old contents.
                response.body?.let { responseBody ->
                    val podcastDataArray = try {
                        JSONObject(responseBody.string()).getJSONArray("data")
                    } catch (e: JSONException) {
                        // Because let is inline, this return leaves onResponse itself after the
                        // toast is shown, so a reply without a "data" array adds no podcasts.
                        return onFailure(call, IOException(e))
                    }

                    // Each element is turned back into JSON text and mapped onto Podcast by Gson,
                    // matching its field names.
                    for (i in 0 until podcastDataArray.length()) {
                        val podcastObject = podcastDataArray.getJSONObject(i);
                        val podcast = Gson().fromJson(podcastObject.toString(), Podcast::class.java)

                        podcasts.add(podcast)
                    }

                    // OkHttp runs this callback on a background thread, and the adapter's list and
                    // its notifications must change on the main thread. The adapter reads this
                    // same list instance, so it is refilled in place rather than replaced.
                    runOnUiThread {
                        podcastData.clear()
                        podcastData.addAll(podcasts)
                        sectionAdapter.notifyDataSetChanged()
                    }

                }

            }

        })
    }
}
