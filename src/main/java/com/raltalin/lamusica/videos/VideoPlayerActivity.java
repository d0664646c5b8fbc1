/*
 * Plays one HLS video or podcast episode in ExoPlayer, optionally behind IMA pre-roll ads, with a
 * fading title and description overlay and an "up next" row of cards. onCreate reads the intent to
 * choose episode or video mode, builds the views, then setupExoPlayer builds the media source and
 * lets verifySponsorshipAndAdTimer decide whether ads play. A timer started in onResume fades the
 * overlay in while paused and out while playing. When playback ends, findNextVideo picks the first
 * unwatched card, VideoHTTPCallTask fetches it, and the activity restarts with it; the
 * VideoWatcher singleton holds the watched IDs that every step checks. onDestroy reports analytics
 * and releases the ads loader and player.
 */
package com.raltalin.lamusica.videos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.ads.AdTimer;
import com.raltalin.lamusica.ads.Device;
import com.raltalin.lamusica.analytics.AnalyticsManager;
import com.raltalin.lamusica.analytics.Categories;
import com.raltalin.lamusica.analytics.Events;
import com.raltalin.lamusica.episode.EpisodePlaybackActivity;
import com.raltalin.lamusica.handlers.AdTagHandler;
import com.raltalin.lamusica.handlers.ApiUrlString;
import com.raltalin.lamusica.handlers.FontHandler;
import com.raltalin.lamusica.handlers.LamusicaSharedPreference;
import com.raltalin.lamusica.models.homeModels.Card;
import com.raltalin.lamusica.models.homeModels.CardGroup;
import com.raltalin.lamusica.models.podcast.PodcastEpisode;
import com.raltalin.lamusica.models.videoModels.Video;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends Activity implements VideoCardGroupAdapter.ItemClickListener {

    final String TAG = "AdsTracking";
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private ImaAdsLoader imaAdsLoader;
    private Video video;
    private CardGroup cardGroup;
    private TextView titleTextView;
    private TextView publishedTextView;
    private TextView descriptionTextView;
    private ImageView backgroundGradientImageView;
    private ConstraintLayout upNextLayout;
    private TextView upNextText;
    private RecyclerView upNextRecyclerView;
    /**
     * Fraction of the duration that must be reached for checkAndAddVideoToWatched to mark the
     * video watched; for a 300,000 ms video the position must be at least 240,000 ms.
     */
    private final double percentOfVideoWatchedToAddToWatched = .80;
    private VideoCardGroupAdapter videoCardGroupAdapter;
    /**
     * True after fadeInMetaData and false after fadeOutMetaData, so MetaDataTimer starts each fade
     * once per play/pause change; it starts false, matching the alpha of 0 set in the setup
     * methods.
     */
    private boolean metaDataInView;
    private Timer timer;
    /**
     * Set by onStop only when it paused a playing player, so onResume restarts playback only in
     * that case.
     */
    private boolean playingBeforeStop = false;
    /**
     * Written by VideoHTTPCallTask on its background thread and read by
     * restartActivityWithNewVideo after onPostExecute.
     */
    Video nextVideo;
    /**
     * Set when the up-next adapter ends up empty, so fadeInMetaData keeps the up-next row hidden.
     */
    private boolean noMoreVideos = false;
    /**
     * Buffering counters reported in onDestroy for a LivestreamSession event.
     */
    private int bufferAttempts = 0;
    private long bufferTime = 0;
    private long lastBufferStamp = System.currentTimeMillis();
    private boolean is_livestream = false;
    private boolean isContentEpisode = false;
    private String dfpAdUnitForEpisodes = "";
    private boolean isEpisodeSponsored = false;
    private PodcastEpisode contentEpisode;

    /**
     * True when a non-empty ad unit ID was found; setupExoPlayer reads it to choose between the
     * ad-wrapped and the plain media source.
     */
    boolean containsDfpAdUnit;


    /**
     * Intent extra keys read in onCreate for episode playback.
     */
    public static String CONTENT_TYPE_EPISODE  = "contentTypeEpisode";
    public static String EPISODE_DFP_AD_UNIT = "dfpAdUnit";
    public static String EPISODE_IS_SPONSORED = "isSponsored";

    LamusicaSharedPreference lamusicaPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        lamusicaPreference = new LamusicaSharedPreference(this);

        // Resets the buffering counters; the stamp is non-zero, so the first READY while playing
        // counts the time since creation as buffer time.
        bufferAttempts = 0;
        bufferTime = 0;
        lastBufferStamp = System.currentTimeMillis();

        AnalyticsManager.start();

        // A missing flag reads as false, which selects the video branch.
        isContentEpisode = getIntent().getExtras().getBoolean(CONTENT_TYPE_EPISODE);

        if(isContentEpisode) {

            dfpAdUnitForEpisodes = getIntent().getExtras().getString(EPISODE_DFP_AD_UNIT);

            isEpisodeSponsored = getIntent().getExtras().getBoolean(EPISODE_IS_SPONSORED, false);

            // Only a non-empty ad unit enables ads; otherwise containsDfpAdUnit stays false and
            // the plain source is prepared.
            if(!dfpAdUnitForEpisodes.isEmpty()) {
                containsDfpAdUnit = true;
            }

            // The episode parcel supplies the title, description and the video URL played below.
            contentEpisode = getIntent().getParcelableExtra(EpisodePlaybackActivity.EPISODE_CONTENT);

            setupEpisodeUI();
            setupExoPlayer(Uri.parse(contentEpisode.getVideoUrl()));


        } else {

            video = (Video) getIntent().getSerializableExtra(Video.VIDEO_INTENT_KEY);

            // The ad unit ID is chosen per device type, and the same lookup is repeated in
            // setupExoPlayer to build the ad tag.
            if (!video.getDFPPrerollVideoAdUnitId(Device.getDeviceType(getApplicationContext().getPackageManager())).isEmpty()) {
                containsDfpAdUnit = true;
            }

            cardGroup = (CardGroup) getIntent().getSerializableExtra(CardGroup.CARDGROUP_INTENT_KEY);

            // The livestream flag is read only when the extra is present; otherwise it stays
            // false.
            if (getIntent().getSerializableExtra(Card.LIVESTREAM_INTENT_KEY) != null) {
                is_livestream = (Boolean) getIntent().getSerializableExtra(Card.LIVESTREAM_INTENT_KEY);
            }

            setupUI();

            // Livestreams get no up-next row, so videoCardGroupAdapter stays null and
            // findNextVideo finishes the activity when playback ends.
            if (!is_livestream) {
                setupUpNextRecyclerView();
            }

            setupExoPlayer(Uri.parse(video.getLandscapeVideoUrl()));
        }

    }

    /**
     * Fills the overlay from the episode, with the same fonts, sizes and starting transparency as
     * setupUI uses for a video.
     */
    private void setupEpisodeUI() {
        Typeface lightFont = FontHandler.getInstance().getLightFont(this);
        Typeface boldFont = FontHandler.getInstance().getBoldFont(this);

        titleTextView = findViewById(R.id.VideoPlayerTitleTextView);
        titleTextView.setTypeface(boldFont);
        titleTextView.setTextSize(18f);

        titleTextView.setText(contentEpisode.getTitle());

        publishedTextView = findViewById(R.id.VideoPlayerPublishedTextView);
        publishedTextView.setTypeface(lightFont);
        // A size of 0 with empty text keeps the published view in the layout while showing
        // nothing.
        publishedTextView.setTextSize(0f);
        publishedTextView.setText("");

        descriptionTextView = findViewById(R.id.VideoPlayerDescriptionTextView);
        descriptionTextView.setTypeface(lightFont);
        descriptionTextView.setTextSize(14f);
        descriptionTextView.setText(contentEpisode.getPodcastEpisodeDescription());

        backgroundGradientImageView = findViewById(R.id.VideoPlayerGradientImageView);
        backgroundGradientImageView.setImageResource(R.drawable.video_player_gradient);

        upNextLayout = findViewById(R.id.VideoPlayerUpNextLayout);
        upNextText = findViewById(R.id.VideoPlayerUpNextTextView);
        upNextText.setTypeface(boldFont);
        upNextText.setTextSize(14f);
        upNextText.setText(R.string.video_player_up_next_text);
        // The up-next row starts both transparent and invisible; only fadeInMetaData makes it
        // visible again.
        upNextLayout.setAlpha(0f);
        upNextLayout.setVisibility(View.INVISIBLE);

        // Every overlay view starts transparent, matching metaDataInView being false.
        titleTextView.setAlpha(0f);
        publishedTextView.setAlpha(0f);
        descriptionTextView.setAlpha(0f);
        backgroundGradientImageView.setAlpha(0f);

    }

    /**
     * Fills the overlay from the video passed in the intent.
     */
    private void setupUI() {
        Typeface lightFont = FontHandler.getInstance().getLightFont(this);
        Typeface boldFont = FontHandler.getInstance().getBoldFont(this);

        titleTextView = findViewById(R.id.VideoPlayerTitleTextView);
        titleTextView.setTypeface(boldFont);
        titleTextView.setTextSize(18f);
        titleTextView.setText(video.getTitle());

        publishedTextView = findViewById(R.id.VideoPlayerPublishedTextView);
        publishedTextView.setTypeface(lightFont);
        publishedTextView.setTextSize(0f);
        publishedTextView.setText("");

        descriptionTextView = findViewById(R.id.VideoPlayerDescriptionTextView);
        descriptionTextView.setTypeface(lightFont);
        descriptionTextView.setTextSize(14f);
        descriptionTextView.setText(video.getDescription());

        backgroundGradientImageView = findViewById(R.id.VideoPlayerGradientImageView);
        backgroundGradientImageView.setImageResource(R.drawable.video_player_gradient);

        upNextLayout = findViewById(R.id.VideoPlayerUpNextLayout);
        upNextText = findViewById(R.id.VideoPlayerUpNextTextView);
        upNextText.setTypeface(boldFont);
        upNextText.setTextSize(14f);
        upNextText.setText(R.string.video_player_up_next_text);
        upNextLayout.setAlpha(0f);
        upNextLayout.setVisibility(View.INVISIBLE);

        titleTextView.setAlpha(0f);
        publishedTextView.setAlpha(0f);
        descriptionTextView.setAlpha(0f);
        backgroundGradientImageView.setAlpha(0f);
    }

    /**
     * Fills the horizontal up-next list: from the card group when one was passed, skipping
     * watched, current and livestream cards, or else from the video's related videos, skipping
     * watched ones. The adapter order is the order findNextVideo later walks.
     */
    private void setupUpNextRecyclerView() {
        upNextRecyclerView = findViewById(R.id.VideoPlayerUpNextRecyclerView);
        upNextRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        upNextRecyclerView.setLayoutManager(layoutManager);
        videoCardGroupAdapter = new VideoCardGroupAdapter(this);
        videoCardGroupAdapter.setClickListener(this);
        // The card group is used only when both it and the video are present.
        if (cardGroup != null && video != null) {
            for (int i = 0; i < cardGroup.getCards().length; i++) {
                if (!VideoWatcher.getInstance().checkForVideo(cardGroup.getCards()[i].getId()) && !(cardGroup.getCards()[i].getId().equals(video.getId())) && !(cardGroup.getCards()[i].checkIfIsLivestream())) {
                    videoCardGroupAdapter.addCard(cardGroup.getCards()[i]);
                }
            }

        } else { // need to use the related videos array found in the video object
            for (int i = 0; i < video.getRelatedVideoLength(); i++) {
                Video.RelatedVideo relatedVideo = video.getRelatedVideos()[i];
                if (!VideoWatcher.getInstance().checkForVideo(relatedVideo.getId())) {
                    videoCardGroupAdapter.addCard(new Card(relatedVideo.getId(), relatedVideo.getTitle(), relatedVideo.getThumbnailImageUrl()));
                }
            }
        }

        // An empty list marks that there is nothing to play next, which keeps the up-next row
        // hidden.
        if (videoCardGroupAdapter.getItemCount() == 0) {
            noMoreVideos = true;
        }


        upNextRecyclerView.setAdapter(videoCardGroupAdapter);
    }

    /**
     * Fades every overlay view to transparent over 1 s; the up-next row is made invisible only
     * after that same 1 s so the fade can be seen.
     */
    private void fadeOutMetaData() {
        titleTextView.animate().alpha(0.0f).setDuration(1000);
        publishedTextView.animate().alpha(0.0f).setDuration(1000);
        descriptionTextView.animate().alpha(0.0f).setDuration(1000);
        backgroundGradientImageView.animate().alpha(0.0f).setDuration(1000);
        upNextLayout.animate().alpha(0.0f).setDuration(1000);

        upNextLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                upNextLayout.setVisibility(View.INVISIBLE);
            }
        }, 1000);

        // The flag flips at once rather than after the animation, so the next timer tick does not
        // start the fade again.
        metaDataInView = false;
    }

    private void fadeInMetaData() {
        titleTextView.animate().alpha(1.0f).setDuration(1000);
        publishedTextView.animate().alpha(1.0f).setDuration(1000);
        descriptionTextView.animate().alpha(1.0f).setDuration(1000);
        backgroundGradientImageView.animate().alpha(1.0f).setDuration(1000);
        // The up-next row is shown only when there are cards and the content is not a livestream.
        if (!noMoreVideos && !is_livestream) {
            upNextLayout.animate().alpha(1.0f).setDuration(1000);
            upNextLayout.setVisibility(View.VISIBLE);
        }

        metaDataInView = true;
    }

    /**
     * Builds the player with adaptive track selection, listens for end and buffering states, wraps
     * the HLS source in an ads source when an ad unit exists, and starts playback as soon as the
     * player is ready.
     */
    private void setupExoPlayer(Uri uri) {

        playerView = findViewById(R.id.VideoPlayerView);
        playerView.setFocusable(true);

        // The same meter is passed to the data source factory as its transfer listener, so the
        // downloads it measures drive the adaptive track choice.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(videoTrackSelectionFactory));
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Ending while set to play advances to the next unwatched video, or closes the
                // activity if there is none.
                if (playbackState == Player.STATE_ENDED && player.getPlayWhenReady()) {
                    findNextVideo();
                }
                if (playbackState == Player.STATE_BUFFERING) {
                    // Each BUFFERING entry counts one attempt and restarts the interval measured
                    // on the next READY.
                    lastBufferStamp = System.currentTimeMillis();
                    bufferAttempts += 1;
                }

                // Adds the time from the most recent BUFFERING to the first READY after it while
                // playing. For example, buffering at 1,000 ms and ready at 3,500 ms adds 2,500 ms.
                // Before any buffering, the stamp set in onCreate is used; a READY that a pause
                // and play bring again adds nothing.
                if (playbackState == Player.STATE_READY && player.getPlayWhenReady() && lastBufferStamp != 0) {
                    long diff = System.currentTimeMillis() - lastBufferStamp;
                    bufferTime = bufferTime + diff;
                    // A zero stamp marks the interval as already counted.
                    lastBufferStamp = 0;
                }
            }


            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
        playerView.setPlayer(player);
        playerView.setShowBuffering(true);

        DataSource.Factory mediaDataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "LaMusica"), (TransferListener) bandwidthMeter);
        // The URI is loaded as an HLS playlist in both the episode and the video case.
        HlsMediaSource mediaSourceWithoutAds = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);

        Log.d(TAG, "containsDfpAdUnit=" +containsDfpAdUnit);

        if (containsDfpAdUnit) {

            Log.d(TAG, "containsDfpAdUnit " );


            if(isContentEpisode) {
                // Episodes build the ad tag from the ad unit in the intent; videos use the ad unit
                // that matches the device type.
                imaAdsLoader = new ImaAdsLoader(this, Uri.parse(AdTagHandler.getInstance().getAdUriTag(dfpAdUnitForEpisodes)));
            } else {
                imaAdsLoader = new ImaAdsLoader(this, Uri.parse(AdTagHandler.getInstance().getAdUriTag(video.getDFPPrerollVideoAdUnitId(Device.getDeviceType(getApplicationContext().getPackageManager())))));

            }


            // Both listeners are attached to the loader before any prepare call, so they are in
            // place once the ad-wrapped source is prepared.
            setupAdsLoaderListener();
            setupAdsLoaderErrorListener();

            //use the contents imaadsloader with the exoplayer
            AdsMediaSource mediaSourceWithAds = new AdsMediaSource(mediaSourceWithoutAds, mediaDataSourceFactory,
                    imaAdsLoader, playerView.getOverlayFrameLayout());

            Log.d(TAG, "getAndroidTVVideoAdUnitId=" + Device.getDeviceType(getApplicationContext().getPackageManager()));

            //see if its sponsored or if the timer is passed
            if(isContentEpisode) {
                // Episodes take their sponsorship flag from the intent, and videos from the video
                // object.
                verifySponsorshipAndAdTimer(mediaSourceWithAds, mediaSourceWithoutAds, isEpisodeSponsored);
            } else {
                verifySponsorshipAndAdTimer(mediaSourceWithAds, mediaSourceWithoutAds,  video.isSponsored());
            }



        } else {
            // With no ad unit the plain source is prepared and no ads loader is created.
            player.prepare(mediaSourceWithoutAds);

        }

        // Playback starts once the prepared source is ready, whichever source was chosen.
        player.setPlayWhenReady(true);
    }

    /**
     * Prepares the ad-wrapped source when the content is sponsored or AdTimer reports its time as
     * passed; otherwise ads play only if the ad start time stored by the STARTED handler is 0 or
     * more than 60 whole minutes old. For example, an ad started 45 minutes ago gives the plain
     * source, and one started 61 minutes ago gives ads.
     */
    private void verifySponsorshipAndAdTimer(AdsMediaSource mediaSourceWithAds, MediaSource mediaSourceWithoutAds, boolean isSponsored) {

            if (isSponsored || AdTimer.isPassed(lamusicaPreference)) {
                Log.d(TAG, "isSponsored or time passed");
                player.prepare(mediaSourceWithAds);
            } else {
                Log.d(TAG, "notSponsored or still time");

                long lastPlay = lamusicaPreference.getAdTimeRequested();
                long diff = System.currentTimeMillis() - lastPlay;
                // Integer division truncates, so 60 minutes and 59 seconds yields 60, which is not
                // above 60, and ads are still skipped.
                long diffMins = diff/1000/60;

                Log.d(TAG, "diffinMin: " + diffMins);


                if (lastPlay == 0 || diffMins > 60) {
                    Log.d(TAG, "lastPlay=0 or diff>60");

                    player.prepare(mediaSourceWithAds);

                } else {
                    // an ad started within the last hour, so skip ads this time
                    Log.d(TAG, "diff<60");
                    player.prepare(mediaSourceWithoutAds);

                }

            }

    }

    /**
     * Logs the error message and clears containsDfpAdUnit when the ads loader reports any ad
     * error.
     */
    private void setupAdsLoaderErrorListener() {


        imaAdsLoader.getAdsLoader().addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {

                Log.d(TAG, "onAdError: " + adErrorEvent.getError().getMessage());
                containsDfpAdUnit = false;

            }
        });
    }

    /**
     * When the ads manager loads, listens to its ad events; the STARTED time it stores is the time
     * verifySponsorshipAndAdTimer measures the hour window from, including in the instances
     * started by restartActivityWithNewVideo.
     */
    private void setupAdsLoaderListener() {


        imaAdsLoader.getAdsLoader().addAdsLoadedListener(adsManagerLoadedEvent -> {

            adsManagerLoadedEvent.getAdsManager().addAdEventListener(adEvent -> {

                switch (adEvent.getType()) {
                    case STARTED:
                        // Stores when an ad actually started playing, in shared preferences, so
                        // the value outlives this activity.
                        lamusicaPreference.setAdTimeRequested(System.currentTimeMillis());
                        Log.d(TAG, "Started: " +  System.currentTimeMillis());
                        break;
                    case COMPLETED:
                        containsDfpAdUnit = false;
                        Log.d(TAG, "Completed: " );
                        break;
                    case CONTENT_PAUSE_REQUESTED:
                        Log.d(TAG, "CONTENT_PAUSE_REQUESTED");
                        break;

                }
            });
        });
    }


    /**
     * A tapped card goes through the same fetch-and-restart path as the automatic advance at the
     * end of playback.
     */
    @Override
    public void onItemClick(View view, int position) {
        playNextVideo(videoCardGroupAdapter.getItem(position).getId());
    }

    /**
     * Requests the first adapter card not yet in VideoWatcher. A failed fetch adds that ID to
     * VideoWatcher and calls this method again, so the loop moves past it: with cards A, B, C
     * where A is watched and B fails, B is requested first and then C. With no adapter or no
     * unwatched card, the activity finishes.
     */
    private void findNextVideo() {
        // check for next in the adaptor.
        if (videoCardGroupAdapter != null) {
            for (int i = 0; i < videoCardGroupAdapter.getItemCount(); i++) {
                String nextVideoId = videoCardGroupAdapter.getItem(i).getId();
                if (!VideoWatcher.getInstance().checkForVideo(nextVideoId)) {
                    playNextVideo(nextVideoId);
                    return;
                }
            }
        }
        // If ur here we need to close the activity
        finish();
    }

    /**
     * Called from onStop, while the position still reflects playback; only video mode marks
     * anything, since the video is null for episodes.
     */
    private void checkAndAddVideoToWatched() {
        if (player != null) {
            if (player.getCurrentPosition() >= player.getDuration() * percentOfVideoWatchedToAddToWatched) {
                if (video != null)
                    VideoWatcher.getInstance().addVideo(video.getId());
            }
        }
    }

    /**
     * Downloads a single-video response in the background, parses the first element of its "data"
     * array into nextVideo, and returns "Success" or "Fail" for onPostExecute on the UI thread.
     */
    private class VideoHTTPCallTask extends AsyncTask<String, Void, String> {
        private String videoId = "";

        public VideoHTTPCallTask(String videoId) {
            this.videoId = videoId;
        }


        @Override
        protected String doInBackground(String... urls) {
            String string = "";
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(urls[0]).build();

            try {
                Response response = client.newCall(request).execute();
                JSONObject jsonObject = new JSONObject(response.body().string());
                Gson gson = new Gson();
                JSONArray dataArray = jsonObject.getJSONArray("data");
                JSONObject myJson = dataArray.getJSONObject(0);
                // Gson maps the first data element onto the Video class.
                nextVideo = gson.fromJson(myJson.toString(), Video.class);
                string = "Success";
            } catch (IOException e) {
                // Network and JSON parsing errors are both reported as "Fail".
                string = "Fail";
            } catch (JSONException e) {
                string = "Fail";
            }

            return string;


        }

        @Override
        protected void onPostExecute(String string) {
            // On failure the ID is marked watched so the next findNextVideo call skips it and
            // tries the following card.
            if (string.equals("Fail")) {
                VideoWatcher.getInstance().addVideo(videoId);
                findNextVideo();
            } else {
                restartActivityWithNewVideo();
            }
        }
    }

    /**
     * Builds the landscape single-video URL for the ID and fetches it asynchronously.
     */
    private void playNextVideo(String videoId) {
        String urlString = ApiUrlString.getInstance().getSingleVideoUrl(videoId, "landscape");
        new VideoHTTPCallTask(videoId).execute(urlString);
    }

    /**
     * Starts a fresh instance with the fetched video and the same card group; with no episode
     * extra the new instance takes the video branch in onCreate. Finishing this one runs its
     * onDestroy, which reports analytics and releases the player.
     */
    private void restartActivityWithNewVideo() {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra(Video.VIDEO_INTENT_KEY, nextVideo);
        if (cardGroup != null) {
            intent.putExtra(CardGroup.CARDGROUP_INTENT_KEY, cardGroup);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only playback that onStop paused, not playback the user paused.
        if (player != null && playingBeforeStop) {
            player.setPlayWhenReady(true);
            playingBeforeStop = false;
        }

        // A new timer is created on each resume and cancelled in onStop, or here when only a
        // pause came between. It checks once per second, starting after 1 s.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new MetaDataTimer(), 1000, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checked before pausing, while the position still matches playback.
        checkAndAddVideoToWatched();
        if (player != null && player.getPlayWhenReady()) {
            playingBeforeStop = true;
            player.setPlayWhenReady(false);
        }
        // The timer is cancelled and cleared so that onResume creates a fresh one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Sends analytics chosen by the current event name: a LivestreamSession sends buffer attempts
     * and buffer time in seconds (2,500 ms gives 2.5), and a WatchedEditorialVideo sends the
     * category and the percent watched, capped at 100 (90,000 of 120,000 ms gives 75). Any other
     * event is stopped with empty properties.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        JSONObject eventProperties = new JSONObject();
        try {
            if (Events.getCurrent().equals("LivestreamSession")) {
                eventProperties.put("showTitle", video.getTitle());
                eventProperties.put("orientation", "landscape");
                eventProperties.put("bufferAttempts", bufferAttempts);
                eventProperties.put("bufferTime", bufferTime * 0.001f);

            } else if (Events.getCurrent().equals("WatchedEditorialVideo")) {
                String categoryId = video.getPrimaryCategory();
                String categoryName = Categories.get(categoryId);

                eventProperties.put("categoryID", categoryId);
                eventProperties.put("categoryName", categoryName);
                eventProperties.put("contentID", video.getId());
                eventProperties.put("contentTitle", video.getTitle());

                double percentComplete = Math.min(100, player.getCurrentPosition()/(double)player.getDuration() * 100);
                Log.d("AnalyticsManager", "percentComplete=" + percentComplete);
                eventProperties.put("percentComplete", percentComplete);
            }

            AnalyticsManager.stop(eventProperties);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // to cleanup the imaadsloader
        if (imaAdsLoader != null) {
            imaAdsLoader.release();
        }
        if (player != null) {
            player.release();
        }
    }

    /**
     * Runs on the timer's thread once per second and posts to the UI thread, where the views and
     * the player are used; it fades the overlay out while playing and shown, fades it in while
     * paused and hidden, and otherwise does nothing.
     */
    private class MetaDataTimer extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        if (player.getPlayWhenReady() && metaDataInView) {
                            fadeOutMetaData();
                        } else if (!player.getPlayWhenReady() && !metaDataInView) {
                            fadeInMetaData();
                        }
                    }
                }
            });
        }
    }

}
