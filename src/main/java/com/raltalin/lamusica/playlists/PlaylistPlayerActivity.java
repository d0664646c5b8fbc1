package com.raltalin.lamusica.playlists;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.raltalin.lamusica.GlideApp;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.ads.AdTimer;
import com.raltalin.lamusica.ads.Device;
import com.raltalin.lamusica.analytics.AnalyticsManager;
import com.raltalin.lamusica.handlers.AdTagHandler;
import com.raltalin.lamusica.handlers.ApiUrlString;
import com.raltalin.lamusica.handlers.BackGroundColorHandler;
import com.raltalin.lamusica.handlers.FontHandler;
import com.raltalin.lamusica.handlers.LamusicaSharedPreference;
import com.raltalin.lamusica.models.playlistModels.AlbumArtImageView;
import com.raltalin.lamusica.models.playlistModels.Playlist;
import com.raltalin.lamusica.models.playlistModels.RecEngine;
import com.raltalin.lamusica.models.playlistModels.SkipCounter;
import com.raltalin.lamusica.models.playlistModels.Track;

import java.io.IOException;
import java.util.ArrayList;

import jp.wasabeef.blurry.Blurry;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity used to play the tracks the rec engine picks for a playlist, one after another. The
 * rec engine session is made by RecEngine, which calls back continueAfterRecEngineSetup or
 * recEngineErrorDuringCreation.
 */
public class PlaylistPlayerActivity extends Activity {

    //UI Elements
    private TextView listeningTo;
    private TextView currentPlaylistText;
    private TextView trackTitleText;
    private TextView artistText;
    private TextView albumText;
    private AlbumArtImageView albumArtImageView;
    private ImageView backgroundImageView;
    private ImageButton playPauseButton;
    private ImageButton skipButton;
    private ImageView laMusicaLogo;

    //Media player elements
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    PlayerView adsPlayerView;
    boolean containsDfpAdUnit;
    private ImaAdsLoader imaAdsLoader;
    //Used to resume after stop()
    private boolean playingBeforeStop = false;

    private Playlist playlist;
    private RecEngine recEngine;
    private SkipCounter skipCounter;
    private LamusicaSharedPreference lamusicaPreference;

    private ArrayList<Track> tracks = new ArrayList<>();
    private int currentTrackIndex = 0;
    private Track currentTrack;
    /**
     * Counts the tracks started on this screen. A stream or image request that comes back after a
     * newer track was started carries an older number and is dropped.
     */
    private int trackNumber = 0;

    final String TAG = "AdsTracking";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_player);
        BackGroundColorHandler.getInstance().setBackgroundColor(findViewById(R.id.PlaylistPlayerLayout), this);
        lamusicaPreference = new LamusicaSharedPreference(this);
        // The intent must carry a Playlist under PLAYLIST_INTENT_KEY.
        playlist = (Playlist) getIntent().getSerializableExtra(Playlist.PLAYLIST_INTENT_KEY);
        String adUnitId = playlist.getDFPPrerollVideoAdUnitId(Device.getDeviceType(getApplicationContext().getPackageManager()));
        // Playlists from some endpoints carry no ad unit keys at all, so null counts as empty.
        if (adUnitId != null && !adUnitId.isEmpty()) {
            containsDfpAdUnit = true;
        }

        AnalyticsManager.start();

        skipCounter = new SkipCounter(this);

        setupUI();
        setupExoPlayer();

        // Starts the user, station and station session requests; the tracks are loaded once it
        // calls back continueAfterRecEngineSetup.
        recEngine = new RecEngine(playlist.getPlaylistId(), this, playlist.isPodcast());
    }

    private void setupUI() {
        final Typeface typefaceLight = FontHandler.getInstance().getLightFont(this);
        final Typeface typefaceBold = FontHandler.getInstance().getBoldFont(this);

        listeningTo = findViewById(R.id.PlaylistPlayerListeningToText);
        listeningTo.setText(R.string.playlist_listening_to);
        listeningTo.setTypeface(typefaceLight);
        listeningTo.setTextSize(10);

        currentPlaylistText = findViewById(R.id.PlaylistPlayerCurrentPlaylistText);
        currentPlaylistText.setText(playlist.getPlaylistName());
        currentPlaylistText.setTypeface(typefaceBold);
        currentPlaylistText.setTextSize(16);

        trackTitleText = findViewById(R.id.PlaylistPlayerTrackTitleText);
        trackTitleText.setTypeface(typefaceBold);
        trackTitleText.setTextSize(20);

        artistText = findViewById(R.id.PlaylistPlayerArtistText);
        artistText.setTypeface(typefaceLight);
        artistText.setTextSize(14);

        albumText = findViewById(R.id.PlaylistPlayerAlbumText);
        albumText.setTypeface(typefaceLight);
        albumText.setTextSize(12);

        // The album art view is made here and fills its frame in the layout.
        albumArtImageView = new AlbumArtImageView(this);
        albumArtImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout albumArtLayout = findViewById(R.id.PlaylistPlayerAlbumArtLayout);
        albumArtLayout.addView(albumArtImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        backgroundImageView = findViewById(R.id.PlaylistPlayerBackgroundImageView);

        // Starts invisible so the Glide callback can fade both images in once the first bitmap
        // arrives.
        albumArtImageView.setAlpha(0.0F);
        backgroundImageView.setAlpha(0.0F);

        playPauseButton = findViewById(R.id.PlaylistPlayerPlayPauseButton);
        // Starts as pause because setupExoPlayer always calls setPlayWhenReady(true).
        playPauseButton.setBackgroundResource(R.drawable.pause_button);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player.getPlayWhenReady()) {
                    playPauseButton.setBackgroundResource(R.drawable.play_button);
                    player.setPlayWhenReady(false);
                } else {
                    playPauseButton.setBackgroundResource(R.drawable.pause_button);
                    player.setPlayWhenReady(true);
                }
            }
        });

        skipButton = findViewById(R.id.PlaylistPlayerSkipButton);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to skip until a track is on screen.
                if (currentTrack == null) {
                    return;
                }
                // SkipCounter counts the skip only when it grants it; the toast shows what is left
                // either way.
                if (skipCounter.skipButtonClicked(playlist.getPlaylistId())) {
                    recEngine.updateRecEngine(currentTrack.getTrackId(), player.getCurrentPosition() / 1000.0, "skip");
                    playNextTrack();
                }
                skipCounter.statusUpdate(PlaylistPlayerActivity.this, playlist.getPlaylistId());
            }
        });

        laMusicaLogo = findViewById(R.id.PlaylistPlayerLaMusicaLogo);
        laMusicaLogo.setImageResource(R.drawable.lamusica_logo);
        // Labels and buttons stay hidden until the first track is shown.
        hideUIElements();
    }

    private void hideUIElements() {
        listeningTo.setAlpha(0.0F);
        currentPlaylistText.setAlpha(0.0F);
        playPauseButton.setAlpha(0.0F);
        skipButton.setAlpha(0.0F);
    }

    private void fadeInUIElements() {
        listeningTo.animate().alpha(1).setDuration(1000);
        currentPlaylistText.animate().alpha(1).setDuration(1000);
        playPauseButton.animate().alpha(1).setDuration(1000);
        skipButton.animate().alpha(1).setDuration(1000);
    }

    private void blurImage(ImageView imageView, Bitmap bitmap) {
        Blurry.with(this).radius(15).sampling(12).from(bitmap).into(imageView);
    }

    private void setupExoPlayer() {
        adsPlayerView = findViewById(R.id.playlist_ad_player);
        adsPlayerView.setFocusable(true);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // A track that played to its end is reported as completed, then the next one
                // starts. The state is reported again when playWhenReady changes, so the track is
                // cleared to handle its end once.
                if (playbackState == Player.STATE_ENDED && currentTrack != null) {
                    Track endedTrack = currentTrack;
                    currentTrack = null;
                    recEngine.updateRecEngine(endedTrack.getTrackId(), player.getCurrentPosition() / 1000.0, "complete");
                    playNextTrack();
                }
            }
        });

        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "LaMusica"), bandwidthMeter);

        adsPlayerView.setPlayer(player);
        adsPlayerView.setShowBuffering(true);

        Log.d(TAG, "containsDfpAdUnit=" + containsDfpAdUnit);

        // The ads loader is created only when this device type has a preroll ad unit id; the ad
        // itself is put in front of the first track in playTrack.
        if (containsDfpAdUnit) {
            imaAdsLoader = new ImaAdsLoader(this, Uri.parse(AdTagHandler.getInstance().getAdUriTag(playlist.getDFPPrerollVideoAdUnitId(Device.getDeviceType(getApplicationContext().getPackageManager())))));

            imaAdsLoader.getAdsLoader().addAdsLoadedListener(adsManagerLoadedEvent -> adsManagerLoadedEvent.getAdsManager().addAdEventListener(adEvent -> {
                switch (adEvent.getType()) {
                    case CONTENT_PAUSE_REQUESTED:
                        Log.d(TAG, "CONTENT_PAUSE_REQUESTED");
                        break;
                    case STARTED:
                        Log.d(TAG, "STARTED");
                        // Records when an ad actually began, for the one-hour window.
                        lamusicaPreference.setAdTimeRequested(System.currentTimeMillis());
                        adsPlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                        adsPlayerView.setVisibility(View.VISIBLE);
                        break;
                    case COMPLETED:
                        Log.d(TAG, "COMPLETED");
                        adsPlayerView.getVideoSurfaceView().setVisibility(View.GONE);
                        adsPlayerView.setVisibility(View.GONE);
                        break;
                }
            }));

            // On an ad error the ad view is hidden, the same as after COMPLETED.
            imaAdsLoader.getAdsLoader().addAdErrorListener(adErrorEvent -> {
                Log.d(TAG, "onAdError: " + adErrorEvent.getError().getMessage());
                adsPlayerView.getVideoSurfaceView().setVisibility(View.GONE);
                adsPlayerView.setVisibility(View.GONE);
            });
        }
        // Nothing is prepared yet; each track prepared later starts at once.
        player.setPlayWhenReady(true);
    }

    /**
     * Called by RecEngine when a setup step fails; step is "1 ", "2 " or "3 ".
     */
    public void recEngineErrorDuringCreation(String step) {
        Toast.makeText(this, step + getString(R.string.playlist_rec_engine_error), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Called by RecEngine once the session exists (after the station step for podcasts).
     */
    public void continueAfterRecEngineSetup() {
        loadTracks();
    }

    private void loadTracks() {
        // Podcasts have no station session, so their episodes are asked for by playlist id.
        String url;
        if (playlist.isPodcast()) {
            url = ApiUrlString.getInstance().getPodcastUrl(playlist.getPlaylistId());
        } else {
            url = ApiUrlString.getInstance().getPlaylistUrl(recEngine.getStationSessionId());
        }
        new TracksHTTPCallTask().execute(url);
    }

    private void playNextTrack() {
        currentTrackIndex++;
        // When the list runs out the session is asked for its next tracks.
        if (currentTrackIndex < tracks.size()) {
            prepareTrack(tracks.get(currentTrackIndex));
        } else {
            loadTracks();
        }
    }

    private void prepareTrack(Track track) {
        trackNumber++;
        if (track.checkIfPodcast()) {
            // Podcast audio is a file named after its id; its art comes with the track.
            track.setStreamUrl(ApiUrlString.getInstance().getAudioStreamUrl(track.getTrackId()));
            playTrack(track);
        } else {
            new TrackDetailsHTTPCallTask(track, trackNumber).execute(
                    ApiUrlString.getInstance().getWebStreamUrl(track.getTrackId()),
                    ApiUrlString.getInstance().getGetDetailsUrl(track.getTrackId()));
        }
    }

    private void playTrack(Track track) {
        currentTrack = track;
        trackTitleText.setText(track.getTitle());
        artistText.setText(track.getArtistName());
        albumText.setText(track.getAlbumTitle());
        loadAlbumArt(track.getAlbumArtUrl(), trackNumber);

        MediaSource contentMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(track.getStreamUrl()));

        // Only the first track can get the preroll ad.
        if (containsDfpAdUnit) {
            containsDfpAdUnit = false;
            MediaSource adsMediaSource = new AdsMediaSource(contentMediaSource, dataSourceFactory, imaAdsLoader, adsPlayerView.getOverlayFrameLayout());
            verifySponsorshipAndAdTimer(adsMediaSource, contentMediaSource);
        } else {
            player.prepare(contentMediaSource);
        }
        // Fades in with the first track shown; later calls leave them at full alpha.
        fadeInUIElements();
    }

    /**
     * Same rules as VideoPlayerActivity: the ad plays when the playlist is sponsored, when AdTimer
     * has passed, when no ad start was stored, or when the last one started over 60 whole minutes
     * ago.
     */
    private void verifySponsorshipAndAdTimer(MediaSource adsMediaSource, MediaSource contentMediaSource) {
        long lastPlay = lamusicaPreference.getAdTimeRequested();
        long diffMins = (System.currentTimeMillis() - lastPlay) / 1000 / 60;
        if (playlist.isSponsored() || AdTimer.isPassed(lamusicaPreference) || lastPlay == 0 || diffMins > 60) {
            Log.d(TAG, "isSponsored, time passed or no ad within the hour");
            adsPlayerView.setVisibility(View.VISIBLE);
            adsPlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
            adsPlayerView.requestFocus();
            player.prepare(adsMediaSource);
        } else {
            player.prepare(contentMediaSource);
        }
    }

    private void loadAlbumArt(String albumArtUrl, final int position) {
        // The view keeps the number of the track on screen; a load finishing after the next track
        // started is dropped.
        albumArtImageView.setCurrentPosition(position);
        GlideApp.with(this).asBitmap().load(albumArtUrl).transition(BitmapTransitionOptions.withCrossFade()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                if (albumArtImageView.getCurrentPosition() != position) {
                    return;
                }
                albumArtImageView.setImageBitmap(bitmap);
                albumArtImageView.animate().alpha(1).setDuration(1000);
                //Blur the bitmap then set it to the background image ImageView
                blurImage(backgroundImageView, bitmap);
                backgroundImageView.animate().alpha(1).setDuration(1000);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Routed through the button so its play/pause icon stays in step with the player.
                playPauseButton.performClick();
                flag = true;
                break;
        }

        return flag || super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the tracks of the "data" array. An empty list fails too, since there is nothing to
     * play.
     */
    private class TracksHTTPCallTask extends AsyncTask<String, Void, String> {
        private ArrayList<Track> newTracks = new ArrayList<>();

        @Override
        protected String doInBackground(String... urls) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(urls[0]).build();
            try {
                Response response = client.newCall(request).execute();
                JSONArray dataArray = new JSONObject(response.body().string()).getJSONArray("data");
                Gson gson = new Gson();
                for (int i = 0; i < dataArray.length(); i++) {
                    newTracks.add(gson.fromJson(dataArray.getJSONObject(i).toString(), Track.class));
                }
                return newTracks.isEmpty() ? "Fail" : "Success";
            } catch (IOException | JSONException e) {
                return "Fail";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Fail")) {
                Toast.makeText(PlaylistPlayerActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                tracks = newTracks;
                currentTrackIndex = 0;
                prepareTrack(tracks.get(0));
            }
        }
    }

    /**
     * Asks for a track's stream URL ({"streamUrl": ...}) and album art ({"albumArtUrl": ...}).
     * A track whose details fail is passed over.
     */
    private class TrackDetailsHTTPCallTask extends AsyncTask<String, Void, String> {
        private Track track;
        private int number;

        TrackDetailsHTTPCallTask(Track track, int number) {
            this.track = track;
            this.number = number;
        }

        @Override
        protected String doInBackground(String... urls) {
            OkHttpClient client = new OkHttpClient();
            try {
                Response streamResponse = client.newCall(new Request.Builder().url(urls[0]).build()).execute();
                track.setStreamUrl(new JSONObject(streamResponse.body().string()).getString("streamUrl"));
                Response detailsResponse = client.newCall(new Request.Builder().url(urls[1]).build()).execute();
                track.setAlbumArtUrl(new JSONObject(detailsResponse.body().string()).getString("albumArtUrl"));
                return "Success";
            } catch (IOException | JSONException e) {
                return "Fail";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A skip made while this was loading has started a newer track.
            if (number != trackNumber) {
                return;
            }
            if (result.equals("Fail")) {
                playNextTrack();
            } else {
                playTrack(track);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only if onStop paused it; a pause made by the user survives stop and resume.
        if (player != null && playingBeforeStop) {
            player.setPlayWhenReady(true);
            playingBeforeStop = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null && player.getPlayWhenReady()) {
            playingBeforeStop = true;
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the session opened by AnalyticsManager.start() in onCreate.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("playlistId", playlist.getPlaylistId());
            jsonObject.put("playlistTitle", playlist.getTitleEnglish());
            AnalyticsManager.stop(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (imaAdsLoader != null) {
            imaAdsLoader.release();
        }
        if (player != null) {
            player.release();
        }
    }
}
