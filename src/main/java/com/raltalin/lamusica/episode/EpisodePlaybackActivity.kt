/*
 * Plays a podcast episode's audio file with ExoPlayer, can place an IMA ad in front of it, and
 * shows the episode title over a blurred copy of its artwork. onCreate reads the episode and its
 * ad-unit extras from the launching intent, builds the player in setupExoPlayer, then fills the
 * views in setupUI. When an ad unit is present, the content source is wrapped in an
 * AdsMediaSource. verifySponsorshipAndAdTimer then chooses the wrapped or plain source from the
 * sponsorship flag, AdTimer and the last ad start time stored in the shared preference. IMA
 * listeners toggle the ad view and record that time, and the activity finishes when playback ends.
 */
package com.raltalin.lamusica.episode

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.raltalin.lamusica.GlideApp
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ads.AdTimer
import com.raltalin.lamusica.analytics.AnalyticsManager
import com.raltalin.lamusica.handlers.AdTagHandler
import com.raltalin.lamusica.handlers.BackGroundColorHandler
import com.raltalin.lamusica.handlers.FontHandler
import com.raltalin.lamusica.handlers.LamusicaSharedPreference
import com.raltalin.lamusica.models.podcast.PodcastEpisode
import com.raltalin.lamusica.videos.VideoPlayerActivity
import jp.wasabeef.blurry.Blurry

/**
 * Registers itself as the player's listener so onPlayerStateChanged can close the screen when
 * playback ends.
 */
class EpisodePlaybackActivity : Activity(),
    Player.EventListener {

    private lateinit var lamusicaPreference : LamusicaSharedPreference

    private lateinit var episodeData : PodcastEpisode
    private lateinit var listeningTo : TextView
    private lateinit var currentEpisodeTitle : TextView
    private lateinit var episodeImageView : ImageView
    private lateinit var episodeBackgroundImageView : ImageView
    private lateinit var playPauseButton : ImageButton
    private lateinit var player : SimpleExoPlayer
    private var playingBeforeStop : Boolean = false

    /**
     * Set from the ad-unit extra in onCreate and cleared when an ad completes or fails;
     * setupExoPlayer reads it to decide whether to build the ads loader.
     */
    var containsDfpAdUnit : Boolean = false
    /**
     * Empty means no ad unit; only a non-empty value switches containsDfpAdUnit on.
     */
    private var dfpAdUnitForEpisodes : String = ""
    /**
     * Read from the intent with a default of false; true selects the ad source whatever the ad
     * timer says.
     */
    private var isEpisodeSponsored : Boolean = false

    private lateinit var adsPlayerView : PlayerView

    /**
     * Built in setupExoPlayer from the ad tag URI; its adsLoader carries the loaded and error
     * listeners.
     */
    private lateinit var imaAdsLoader : ImaAdsLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_episode_playback)
        BackGroundColorHandler.getInstance().setBackgroundColor(findViewById<ConstraintLayout>(R.id.episode_player_layout), this)
        lamusicaPreference = LamusicaSharedPreference(this)

        listeningTo = findViewById(R.id.episodePlayerListeningToText)
        currentEpisodeTitle = findViewById(R.id.episodePlayerCurrentEpisode)
        episodeImageView = findViewById(R.id.episodePlayerImageView)
        episodeBackgroundImageView = findViewById(R.id.episodePlayerBackgroundImageView)
        playPauseButton = findViewById(R.id.episodePlayerPlayPauseButton)

        adsPlayerView = findViewById(R.id.episode_ad_player)

        val episodeDataForPlaying = intent.getParcelableExtra<PodcastEpisode>(EPISODE_CONTENT)
        // Player creation and the ad fields depend on the episode extra being present; the ad
        // fields must be set before setupExoPlayer because it reads them.
        episodeDataForPlaying?.run {
            this@EpisodePlaybackActivity.episodeData = this
            // Callers that pass an episode must also pass the ad unit string; a missing extras
            // bundle or string throws here.
            dfpAdUnitForEpisodes = intent.extras!!.getString(VideoPlayerActivity.EPISODE_DFP_AD_UNIT)!!
            isEpisodeSponsored = intent.extras!!.getBoolean(VideoPlayerActivity.EPISODE_IS_SPONSORED, false)

            if (dfpAdUnitForEpisodes.isNotEmpty()) {
                containsDfpAdUnit = true
            }

            setupExoPlayer()
        }

        AnalyticsManager.start()

        // Runs after setupExoPlayer, so the pause drawable set there matches the playWhenReady =
        // true already applied to the player.
        setupUI()
    }

    private fun setupExoPlayer() {
        val mediaUri = Uri.parse(episodeData.fileUrl)
        val mediaDataSourceFactory : DataSource.Factory
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        // Adaptive track selection is driven by the bandwidth meter, and the same meter is handed
        // to the data source factory so its transfers feed the estimate.
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector)
        player.addListener(this)

        // Produces DataSource instances through which media data is loaded.
        mediaDataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "LaMusica"), bandwidthMeter)

        // Extractor source for a single file at the episode URL; it is either prepared directly or
        // wrapped for ads.
        var videoSource : MediaSource = ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaUri)

        adsPlayerView.isFocusable = true
        adsPlayerView.setPlayer(player)
        adsPlayerView.setShowBuffering(true)
        Log.d("AdsTracking", "containsDfpAdUnit=" + containsDfpAdUnit)
        // Without an ad unit no IMA objects are created and the plain source is prepared.
        if(containsDfpAdUnit) {
            //get ads tag uri
            imaAdsLoader = ImaAdsLoader(this, Uri.parse(AdTagHandler.getInstance().getAdUriTag(dfpAdUnitForEpisodes)))

            //set up listeners to receive ad lifecycle notifications
            setupAdsLoaderListener()
            setupAdsLoaderErrorListener()

            //create ad source
            val adsMediaSource = AdsMediaSource(videoSource, mediaDataSourceFactory, imaAdsLoader, adsPlayerView.overlayFrameLayout)

            // Preparation is left to this check so the ad-wrapped source is used only when one of
            // its conditions holds.
            verifySponsorshipAndAdTimer(adsMediaSource, videoSource, isEpisodeSponsored)
        } else {
            player.prepare(videoSource)
        }

        // Set after prepare in every branch, so playback starts as soon as the chosen source is
        // ready.
        player.playWhenReady = true

        fadeInUIElements()
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Closes the screen once the prepared source reaches its end; other states and play/pause
        // changes are ignored.
        if (playbackState == Player.STATE_ENDED) {
            finish()
        }
    }

    /**
     * Any one of three conditions selects the ad source: a sponsored episode, AdTimer reporting
     * its interval passed, or a last ad start that is unset (0) or more than 60 whole minutes old.
     * Minutes use integer division: a start 60 min 59 s ago gives 3,659,000 / 60,000 = 60, which
     * is not above 60, so plain content plays; at 61 min the result is 61 and the ad source is
     * prepared.
     */
    private fun verifySponsorshipAndAdTimer(adsMediaSource : AdsMediaSource, videoSource: MediaSource, isSponsored : Boolean) {
        // the ad is skipped only when one was requested within the last hour
        if (isSponsored || AdTimer.isPassed(lamusicaPreference) || lamusicaPreference.adTimeRequested.let { adTimeRequested ->
                    adTimeRequested == 0L || (System.currentTimeMillis() - adTimeRequested) / (1000 * 60) > 60
                }) {
            player.prepare(adsMediaSource)
            // The ad view is made visible up front; the IMA listeners hide it again on completion
            // or error.
            adsPlayerView.visibility = View.VISIBLE
            adsPlayerView.videoSurfaceView.visibility = View.VISIBLE
            adsPlayerView.requestFocus()
        } else {
            player.prepare(videoSource)
        }
    }

    /**
     * On an IMA error the ad surface is hidden and the ad-unit flag cleared.
     */
    private fun setupAdsLoaderErrorListener() {
        imaAdsLoader.adsLoader.addAdErrorListener(object : AdErrorEvent.AdErrorListener {
            override fun onAdError(adErrorEvent: AdErrorEvent?) {
                adsPlayerView.videoSurfaceView.visibility = View.GONE
                adsPlayerView.visibility = View.GONE
                containsDfpAdUnit = false
            }
        })
    }

    /**
     * Ad events only arrive after the ads manager loads, so the per-event listener is attached
     * from inside the loaded callback.
     */
    private fun setupAdsLoaderListener() {
        imaAdsLoader.adsLoader.addAdsLoadedListener(object : com.google.ads.interactivemedia.v3.api.AdsLoader.AdsLoadedListener {
            override fun onAdsManagerLoaded(adsManagerLoadedEvent: AdsManagerLoadedEvent) {
                adsManagerLoadedEvent.adsManager.addAdEventListener(object : AdEvent.AdEventListener {
                    override fun onAdEvent(adEvent: AdEvent) {
                        when (adEvent.type) {
                            // An ad start both shows the ad view and stamps the time that
                            // verifySponsorshipAndAdTimer compares against an hour on a later
                            // playback.
                            AdEvent.AdEventType.STARTED -> {
                                adsPlayerView.videoSurfaceView.visibility = View.VISIBLE
                                adsPlayerView.visibility = View.VISIBLE
                                // remember when the last ad started playing
                                lamusicaPreference.adTimeRequested = System.currentTimeMillis()
                            }
                            // Completion hides the ad view so the episode screen shows again;
                            // other event types change nothing.
                            AdEvent.AdEventType.COMPLETED -> {
                                adsPlayerView.visibility = View.GONE
                                adsPlayerView.videoSurfaceView.visibility = View.GONE
                                containsDfpAdUnit = false
                            }
                            else -> {}
                        }
                    }
                })
            }
        })
    }

    private fun setupUI() {
        val lightFont = FontHandler.getInstance().getLightFont(this)
        val boldFont = FontHandler.getInstance().getBoldFont(this)

        listeningTo.setText(R.string.playlist_listening_to)
        listeningTo.typeface = lightFont
        listeningTo.setTextSize(10f)

        currentEpisodeTitle.text = episodeData.title
        currentEpisodeTitle.typeface = boldFont
        currentEpisodeTitle.setTextSize(16f)

        // Artwork views start transparent and fade to opaque over 1000 ms only once Glide delivers
        // the bitmap; if loading fails they stay invisible.
        episodeImageView.alpha = 0f
        episodeBackgroundImageView.alpha = 0f

        GlideApp.with(this)
                .asBitmap()
                .load(episodeData.image)
                .transition(BitmapTransitionOptions.withCrossFade())
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        episodeImageView.setImageBitmap(resource)
                        episodeImageView.animate().alpha(1f).setDuration(1000)
                        // The same bitmap feeds both the sharp foreground and the blurred
                        // backdrop.
                        blurImage(episodeBackgroundImageView, resource)
                        episodeBackgroundImageView.animate().alpha(1f).setDuration(1000)
                    }
                })

        playPauseButton.setBackgroundResource(R.drawable.pause_button)
        playPauseButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // The player's playWhenReady decides the toggle; the drawable shows the action the
                // next tap performs, pause while playing and play while paused.
                if(player.playWhenReady) {
                    playPauseButton.setBackgroundResource(R.drawable.play_button)
                    player.playWhenReady = false
                }  else {
                    playPauseButton.setBackgroundResource(R.drawable.pause_button)
                    player.playWhenReady = true
                }
            }
        })

        val laMusicaLogo = findViewById<ImageView>(R.id.episodePlayerLaMusicaLogo)
        laMusicaLogo.setImageResource(R.drawable.lamusica_logo)

        // Hides the label and button; the fade requested in setupExoPlayer is what brings them
        // back.
        hideUIElements()
    }

    private fun blurImage(imageView : ImageView, image : Bitmap) {
        // Blurry shrinks the bitmap by this factor before applying the radius-15 blur, which keeps
        // the backdrop cheap to compute and soft.
        val sampling = 12
        Blurry.with(this)
            .radius(15)
            .sampling(sampling)
            .from(image)
            .into(imageView)
    }

    private fun hideUIElements() {
        listeningTo.alpha = 0f
        playPauseButton.alpha = 0f
    }

    private fun fadeInUIElements() {
        listeningTo.animate().alpha(1f).setDuration(1000)
        playPauseButton.animate().alpha(1f).setDuration(1000)
    }

    override fun onStop() {

        // Pausing rather than releasing keeps the player and its position for when the activity
        // returns to the foreground.
        if (player.playWhenReady) {
            player.playWhenReady = false
        }

        super.onStop()
    }

    override fun onDestroy() {
        // Frees the player built in setupExoPlayer along with the resources it holds.
        player.release()
        // The ads loader exists only for an episode with an ad unit.
        if (::imaAdsLoader.isInitialized) {
            imaAdsLoader.release()
        }

        super.onDestroy()
    }

    companion object {
        /**
         * Intent extra key under which the launching screen passes the PodcastEpisode Parcelable
         * read in onCreate.
         */
        const val EPISODE_CONTENT = "episodeToPlay"
        const val CONTENT_TYPE_VIDEO = "isContentVideo"
    }
}
