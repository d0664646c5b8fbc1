/*
 * Shows videos in a three-column grid and fetches them page by page from the video API. Page 1 is
 * requested in onCreate, and the next page is requested when scrolling stops near the end. The
 * activity and its adapter share one videoList, because updateVideoList receives that same list.
 * GetVideoSectionHTTPTask appends parsed Video objects to it on the main thread and then tells the
 * adapter which range was inserted. loadingPage is set in loadMoreData and cleared when the task
 * finishes. The back key first sends focus back to the navigation bar before it can leave the
 * activity.
 */
package com.raltalin.lamusica.video_section

import android.app.Activity
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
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
import com.raltalin.lamusica.models.videoModels.Video

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class VideoSectionActivity : Activity() {

    lateinit var videoRecyclerView: RecyclerView
    lateinit var sectionAdapter: VideoSectionRecyclerAdapter
    lateinit var progressBar: ProgressBar
    /**
     * Holds the page number of the most recent request; loadMoreData raises it before each further
     * request, so the second request is for page 2.
     */
    var pageToLoad = 1
    /** A page is on its way; scrolling asks for no other until it lands. */
    var loadingPage = false
    /**
     * This list is handed by reference to the adapter in onCreate and appended to by the task, so
     * the adapter's item count follows it.
     */
    var videoList = ArrayList<Video>()
    lateinit var navigationHandler: NavigationHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_section)
        val videoSectionView = findViewById<ConstraintLayout>(R.id.video_section_layout)
        BackGroundColorHandler.getInstance().setBackgroundColor(videoSectionView, this)
        setupNavigationView(videoSectionView)

        //setting up recyclerview object
        videoRecyclerView = findViewById(R.id.video_card_list_recycler)
        val videoUrlPage = ApiUrlString.getBaseVideoURL(pageToLoad)
        sectionAdapter = VideoSectionRecyclerAdapter(this@VideoSectionActivity)
        sectionAdapter.updateVideoList(videoList)

        progressBar = findViewById(com.raltalin.lamusicatv.R.id.video_section_progress)

        //done setting up the recyclerview

        val videoLayoutManager = GridLayoutManager(this@VideoSectionActivity, 3)



        videoRecyclerView.layoutManager = videoLayoutManager
        videoRecyclerView.adapter = sectionAdapter
        GetVideoSectionHTTPTask().execute(videoUrlPage)


        // Keeps the focused card focused when the grid lays out again, as happens after new items
        // are inserted.
        videoRecyclerView.setPreserveFocusAfterLayout(true)



        videoRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Log.d("scrollTest", "state: $newState")
                // Loading starts when the first fully visible position is within 6 of the end, two
                // rows of the 3-column grid: with 30 items,
                // position 24 or later triggers. With 5 items or fewer, any idle stop qualifies,
                // even when -1 comes back.
                val firstVisibleItem = videoLayoutManager.findFirstCompletelyVisibleItemPosition()
                Log.d("scrollTest", "Scrolled")
                if (newState == RecyclerView.SCROLL_STATE_IDLE && firstVisibleItem >= sectionAdapter.itemCount - 6 && !loadingPage) {
                    Log.d("scrollTest", "loadMore")
                    loadMoreData()
                }

            }
        })

    }

    private fun loadMoreData(){
        var progressBar = findViewById<ProgressBar>(R.id.video_section_progress)
        progressBar.visibility = View.VISIBLE
        pageToLoad++
        loadingPage = true
        val videoUrlPage = ApiUrlString.getBaseVideoURL(pageToLoad)
        GetVideoSectionHTTPTask().execute(videoUrlPage)
    }

    private fun setupNavigationView(videoSectionView : ConstraintLayout){
        // The bar is inflated with no parent, so its XML layout parameters are not applied;
        // NavigationHandler is created only after the bar is in the view tree.
        videoSectionView.addView(this.layoutInflater.inflate(R.layout.navigation_bar_view, null))
        navigationHandler = NavigationHandler(this)

        navigationHandler.showsButton.requestFocus()
        navigationHandler.showsButton.setSelected(true)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var didConsume = false
        // Back only moves focus to the navigation bar while focus is elsewhere; once the bar holds
        // focus, back goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!navigationHandler.inFocus) {
                navigationHandler.showsButton.requestFocus()
                didConsume = true
            }
        }
        return if (!didConsume) {
            super.onKeyDown(keyCode, event)
        } else true
    }

    inner class GetVideoSectionHTTPTask : AsyncTask<String, Void, String>() {
        val TAG = "videoHTTPTag"
        /**
         * A new OkHttpClient is built for each task. The body is read whatever the HTTP status, so
         * an error page that is not JSON, or that lacks a data array, ends as a JSONException and
         * null.
         */
        override fun doInBackground(vararg urls: String?): String? {
            Log.d(TAG, urls[0]!!)
            val client : OkHttpClient = OkHttpClient()
            val request : Request = Request.Builder()
                .url(urls[0]!!)
                .build()

            try {
                val response : Response = client.newCall(request).execute()
                val responseBodyString : String = response.body!!.string()
                // Only the "data" array is passed on, as text, and is parsed again on the main
                // thread in onPostExecute. A failed request or a body without it passes null.
                val videoJSONArray = JSONObject(responseBodyString).getJSONArray("data").toString()
                return videoJSONArray
            } catch (e: IOException) {
                return null
            } catch (e: JSONException) {
                return null
            }


        }

        /**
         * This runs on the main thread, so the shared list and adapter are changed here.
         * loadingPage is cleared first, even on failure, so the next idle scroll near the end can
         * ask for another page.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            loadingPage = false
            if (result == null) {
                Toast.makeText(this@VideoSectionActivity, R.string.server_error, Toast.LENGTH_SHORT).show()
            }
            // A null result becomes an empty array, so after the toast the loop adds nothing and
            // the insert notice covers zero items.
            val jsonArrayResult = JSONArray(result ?: "[]")
            val gson = Gson()

            // For example, with 30 videos shown and 20 returned, the list grows to 50 and the
            // insert notice reports 20 items starting at position 30.
            for (index in 0 until jsonArrayResult.length()){
                val jsonIndex = jsonArrayResult.getJSONObject(index)
                // Each element is turned back into text so Gson can map it onto Video.
                val videoObject = gson.fromJson(jsonIndex.toString(), Video::class.java)
                Log.d(TAG, videoObject.toString())
                videoList.add(videoObject)
            }
            // the new items are already in the list, so the inserted range starts before them
            sectionAdapter.notifyItemRangeInserted(sectionAdapter.itemCount - jsonArrayResult.length(), jsonArrayResult.length())


            val progressBar = findViewById<ProgressBar>(R.id.video_section_progress)
            // loadMoreData showed this bar; it is hidden here whether the page loaded or failed.
            progressBar!!.visibility = View.GONE

        }
    }
}
