/*
 * Plays one radio station passed in the launching Intent. onCreate starts a background request to
 * the station URL, and on success the first returned line becomes the stream for an ExoPlayer,
 * which may be wrapped with an IMA preroll ad. The stream's ICY title is split into two String
 * fields on the player's callback, and a Timer started in onResume copies them into two
 * TextSwitchers every 5 s on the UI thread. onStop pauses playback and remembers that it did, so
 * onResume can restart it. onDestroy reports the session to analytics and releases the ad loader
 * and player.
 */
package com.raltalin.lamusica.radio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.ExoPlayerFactory;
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
import com.raltalin.lamusica.GlideApp;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.ads.AdTimer;
import com.raltalin.lamusica.ads.Device;
import com.raltalin.lamusica.analytics.AnalyticsManager;
import com.raltalin.lamusica.handlers.AdTagHandler;
import com.raltalin.lamusica.handlers.BackGroundColorHandler;
import com.raltalin.lamusica.handlers.FontHandler;
import com.raltalin.lamusica.handlers.LamusicaSharedPreference;
import com.raltalin.lamusica.models.radioModels.Radio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.blurry.Blurry;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import saschpe.exoplayer2.ext.icy.IcyHttpDataSourceFactory;

/**
 * Activity used to play & display info about particular radio station
 */
public class RadioPlayerActivity extends Activity {

    //UI Elements
    private TextView listeningTo;
    private TextView currentRadioStationText;
    private TextSwitcher radioMetaDataOne;
    private TextSwitcher radioMetaDataTwo;
    private ImageView radioStationImageView;
    private ImageView backgroundImageView;
    private ImageButton playPauseButton;
    private ImageView laMusicaLogo;
    /**
     * Filled on the AsyncTask's background thread, then read on the UI thread only after
     * onPostExecute; only index 0 is ever used.
     */
    private ArrayList<String> radioStreamUrls = new ArrayList<>();

    //Media player elements
    private SimpleExoPlayer player;
    PlayerView adsPlayerView;
    /**
     * True only when the station has a non-empty preroll unit id for this device type;
     * setupExoPlayer builds an ad loader only when it is set.
     */
    boolean containsDfpAdUnit;
    private Timer timer;
    //Used to resume after stop()
    private boolean playingBeforeStop = false;

    //Ticker variables
    private String metaData1 = "";
    private String metaData2 = "";

    private Radio radioStation;
    private LamusicaSharedPreference lamusicaPreference;
    private ImaAdsLoader imaAdsLoader;
    private AsyncTask<String, Void, String> radiosHTTPCallTask;

    final String TAG = "AdsTracking";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_player);
        BackGroundColorHandler.getInstance().setBackgroundColor(findViewById(R.id.RadioPlayerLayout), this);
        lamusicaPreference = new LamusicaSharedPreference(this);
        // The cast assumes the launching Intent carries a Radio under this key; radioStation is
        // used throughout without a null check.
        radioStation = (Radio)getIntent().getSerializableExtra(Radio.RADIO_INTENT_KEY);
        // The unit id depends on the device type, so the same station can have an ad unit on one
        // kind of device and none on another.
        if (!radioStation.getDFPPrerollVideoAdUnitId(Device.getDeviceType(getApplicationContext().getPackageManager())).isEmpty()) {
            containsDfpAdUnit = true;
        }

        // Paired with AnalyticsManager.stop in onDestroy, which sends the station's call sign and
        // title.
        AnalyticsManager.start();

        // The station URL returns a text list of stream URLs, one per line. The player is built
        // only in onPostExecute, so player stays null until then; onResume and onStop check for
        // that. onDestroy cancels it, so no player is built for a closed screen.
        radiosHTTPCallTask = new RadiosHTTPCallTask().execute(radioStation.getStreamURL());
        // Runs before the player exists: the controls are left transparent by hideUIElements and
        // only fade in at the end of setupExoPlayer.
        setupUI();

    }

    private void setupUI() {
        final Typeface typefaceLight = FontHandler.getInstance().getLightFont(this);
        final Typeface typefaceBold = FontHandler.getInstance().getBoldFont(this);

        radioMetaDataOne = this.findViewById(R.id.RadioPlayerMetaDataOne);
        // Each TextSwitcher asks this factory for its two child views; the first line is bold at
        // 20sp, the second light at 12sp.
        radioMetaDataOne.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView view = new TextView(getApplicationContext());
                view.setTextColor(getResources().getColor(R.color.white));
                view.setTextSize(20);
                view.setTypeface(typefaceBold);
                return view;
            }
        });

        radioMetaDataTwo = this.findViewById(R.id.RadioPlayerMetaDataTwo);
        radioMetaDataTwo.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView view = new TextView(getApplicationContext());
                view.setTextColor(getResources().getColor(R.color.white));
                view.setTextSize(12);
                view.setTypeface(typefaceLight);
                return view;
            }
        });

        // The same two Animation objects are shared by both switchers, so both lines fade with
        // identical timing.
        Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        radioMetaDataOne.setOutAnimation(fadeOut);
        radioMetaDataOne.setInAnimation(fadeIn);
        radioMetaDataOne.setText("");

        radioMetaDataTwo.setOutAnimation(fadeOut);
        radioMetaDataTwo.setInAnimation(fadeIn);
        radioMetaDataTwo.setText("");

        listeningTo = findViewById(R.id.RadioPlayerListeningToText);
        listeningTo.setText(R.string.playlist_listening_to);
        listeningTo.setTypeface(typefaceLight);
        listeningTo.setTextSize(10);

        currentRadioStationText = findViewById(R.id.RadioPlayerCurrentPlaylistText);
        currentRadioStationText.setText(radioStation.getTitle());
        currentRadioStationText.setTypeface(typefaceBold);
        currentRadioStationText.setTextSize(16);

        radioStationImageView = findViewById(R.id.RadioPlayerImageView);
        backgroundImageView = findViewById(R.id.RadioPlayerBackgroundImageView);

        // Both images stay invisible until Glide delivers the bitmap, so no empty frame shows
        // while it loads.
        radioStationImageView.setAlpha(0.0F);
        backgroundImageView.setAlpha(0.0F);

        //Load station image
        GlideApp.with(this).asBitmap().load(radioStation.getDetailImageURL()).transition(BitmapTransitionOptions.withCrossFade()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // The same bitmap feeds the sharp station image and, after blurring, the
                // background.
                radioStationImageView.setImageBitmap(bitmap);

                //Fade in the image and start animating
                radioStationImageView.animate().alpha(1).setDuration(1000);
                //Blur the bitmap then set it to the background image ImageView
                blurImage(backgroundImageView, bitmap);
                //Fade in the image and start animating
                backgroundImageView.animate().alpha(1).setDuration(1000);
            }
        });

        playPauseButton = findViewById(R.id.RadioPlayerPlayPauseButton);
        // Starts on the pause icon because setupExoPlayer sets playWhenReady to true once the
        // stream list arrives.
        playPauseButton.setBackgroundResource(R.drawable.pause_button);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing plays until the stream list has come.
                if (player == null) {
                    return;
                }
                // The icon shows the action the next press takes: while playing it shows play, and
                // while paused it shows pause.
                if (player.getPlayWhenReady()) {
                    playPauseButton.setBackgroundResource(R.drawable.play_button);
                    player.setPlayWhenReady(false);
                } else {
                    playPauseButton.setBackgroundResource(R.drawable.pause_button);
                    player.setPlayWhenReady(true);
                }
            }
        });

        laMusicaLogo = findViewById(R.id.RadioPlayerLaMusicaLogo);
        laMusicaLogo.setImageResource(R.drawable.lamusica_logo);
        hideUIElements();
    }

    private void hideUIElements() {
        listeningTo.setAlpha(0.0F);
        currentRadioStationText.setAlpha(0.0F);
        playPauseButton.setAlpha(0.0F);
    }

    private void fadeInUIElements() {
        listeningTo.animate().alpha(1).setDuration(1000);
        currentRadioStationText.animate().alpha(1).setDuration(1000);
        playPauseButton.animate().alpha(1).setDuration(1000);
    }

    private void blurImage(ImageView imageView, Bitmap bitmap) {
        // sampling(12) shrinks the bitmap before the radius-15 blur is applied, which keeps the
        // blur cheap for a large image.
        Blurry.with(this).radius(15).sampling(12).from(bitmap).into(imageView);
    }

    private void finishCreateAfterRequest() {
        // Only the first line of the reply is used; any further stream URLs are ignored.
        Uri selectedStreamUri = Uri.parse(radioStreamUrls.get(0));
        setupExoPlayer(selectedStreamUri);
    }

    /**
     * Called every 5 s by SetTimer. If either part is empty, the previous text stays. Example: the
     * title "Artist - Song" gives metaData1 "Artist" and metaData2 "Song", so the first line shows
     * "Song" and the second line shows "Artist". TextSwitcher animates on each setText, so the
     * same text fades in again on every tick.
     */
    private void setMetaData() {
        if (!metaData1.equals("") && !metaData2.equals("")) {
            //During ad breaks only the second part of the title is shown
            if (metaData1.equals("ad|main")) {
                radioMetaDataOne.setText(metaData2);
                radioMetaDataTwo.setText("");
            } else {
                radioMetaDataOne.setText(metaData2);
                radioMetaDataTwo.setText(metaData1);
            }
        }
    }

    private void setupExoPlayer(Uri selectedStreamUri) {

        adsPlayerView = findViewById(R.id.radio_ad_player);
        adsPlayerView.setFocusable(true);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Adaptive selection uses the bandwidth meter to choose among the available tracks.
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

        // The user agent is "LaMusica" and ICY headers are ignored. The metadata callback splits
        // on " - ": "A - B - C" keeps A and B and drops C, and a title with no separator clears
        // both fields.
        IcyHttpDataSourceFactory icyHttpDataSourceFactory = new IcyHttpDataSourceFactory.Builder("LaMusica").setIcyHeadersListener(icyHeaders -> {
        }).setIcyMetadataChangeListener(icyMetadata -> {
            //Stream titles come as "first - second"
            String[] title = icyMetadata.getStreamTitle().split(" - ");
            if (title.length == 1) {
                metaData1 = "";
                metaData2 = "";
            } else {
                metaData1 = title[0];
                metaData2 = title[1];
            }
        }).build();

        // A null transfer listener is passed, and HTTP fetches go through the ICY factory, so both
        // the content and the ad media source read through it.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, null, icyHttpDataSourceFactory);
        // Create a source from the url
        MediaSource contentMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(selectedStreamUri);


        adsPlayerView.setPlayer(player);
        adsPlayerView.setShowBuffering(true);
        // Content is prepared first; when an ad plays, the prepare below replaces this source
        // with adsMediaSource, which wraps the same content.
        player.prepare(contentMediaSource);

        Log.d(TAG, "containsDfpAdUnit=" + containsDfpAdUnit);

        if (containsDfpAdUnit) {
            // The ad tag URI is built from the same device-specific unit id that set
            // containsDfpAdUnit.
            imaAdsLoader = new ImaAdsLoader(this, Uri.parse(AdTagHandler.getInstance().getAdUriTag(radioStation.getDFPPrerollVideoAdUnitId(Device.getDeviceType(getApplicationContext().getPackageManager())))));

            imaAdsLoader.getAdsLoader().addAdsLoadedListener(adsManagerLoadedEvent -> adsManagerLoadedEvent.getAdsManager().addAdEventListener(adEvent -> {
                switch (adEvent.getType()) {
                    case CONTENT_PAUSE_REQUESTED:
                        Log.d(TAG, "CONTENT_PAUSE_REQUESTED");
                        break;
                    case STARTED:
                        Log.d(TAG, "STARTED");
                        long currentTime = System.currentTimeMillis();
                        // The ad start time is stored in the same preference object that
                        // AdTimer.isPassed receives, so each played ad is recorded there.
                        lamusicaPreference.setAdTimeRequested(currentTime);
                        adsPlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                        adsPlayerView.setVisibility(View.VISIBLE);
                        break;
                    // Only STARTED and COMPLETED change the view; other event types are just
                    // logged or ignored.
                    case COMPLETED:
                        Log.d(TAG, "startExoPlayer: ");
                        adsPlayerView.getVideoSurfaceView().setVisibility(View.GONE);
                        adsPlayerView.setVisibility(View.GONE);
                }
            }));

            // On any ad error the ad view is hidden, so the screen goes back to the station image.
            imaAdsLoader.getAdsLoader().addAdErrorListener(adErrorEvent -> {
                Log.d(TAG, "onAdError: " + adErrorEvent.getError().getMessage());
                adsPlayerView.getVideoSurfaceView().setVisibility(View.GONE);
                adsPlayerView.setVisibility(View.GONE);
            });
            // Built whenever an ad unit exists, but it replaces the content source only when the
            // condition below holds; otherwise it is never prepared.
            MediaSource adsMediaSource = new AdsMediaSource(contentMediaSource, dataSourceFactory, imaAdsLoader, adsPlayerView.getOverlayFrameLayout(), null, null);
            //If radio station is sponsored or the user has passed the ad timer, play video ad
            if (radioStation.isSponsored() || AdTimer.isPassed(lamusicaPreference)) {
                Log.d(TAG, "isSponsored ");
                adsPlayerView.setVisibility(View.VISIBLE);

                adsPlayerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                adsPlayerView.requestFocus();
                player.prepare(adsMediaSource);
            }
        }
        // Runs on both paths, so playback or the ad starts as soon as the prepared source is
        // ready.
        player.setPlayWhenReady(true);
        fadeInUIElements();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the media play/pause key is consumed; it reuses the button's click logic. Every
        // other key goes to the default handler.
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                playPauseButton.performClick();
                flag = true;
                break;
        }

        return flag || super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the marker strings "Success" or "Fail", which onPostExecute compares on the UI
     * thread.
     */
    private class RadiosHTTPCallTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... streamUrls) {

            // A new client is made for each request; only the first URL argument is fetched.
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(streamUrls[0])
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // An error answer's body is no stream list.
                if (!response.isSuccessful()) {
                    return "Fail";
                }

                // Each line of the body becomes one entry, so blank lines in the middle are kept
                // as empty URLs.
                for (String line : response.body().string().split("\n")) {
                    radioStreamUrls.add(line);
                }
                return "Success";
            } catch (IOException e) {
                return "Fail";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Any IOException from the request, or an error status, closes the screen after the
            // toast.
            if (result.equals("Fail")) {
                Toast.makeText(RadioPlayerActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                finishCreateAfterRequest();
            }
        }
    }

    /**
     * The Timer calls run on its own thread, so the work hops to the UI thread, where the
     * TextSwitchers may be updated.
     */
    private class SetTimer extends TimerTask {
        public void run() {
            RadioPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setMetaData();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only when onStop paused a playing stream, so a stream the user paused stays
        // paused on return.
        if (player != null && playingBeforeStop) {
            player.setPlayWhenReady(true);
            playingBeforeStop = false;
        }
        // A cancelled Timer cannot be reused, so each resume makes a new one, cancelling one that a
        // pause without a stop left. The first tick comes after 5 s, then every 5 s until onStop.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new SetTimer(), 5000, 5000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // playingBeforeStop is set only if the stream was playing, which lets onResume tell a user
        // pause from a lifecycle pause.
        if (player != null && player.getPlayWhenReady()) {
            playingBeforeStop = true;
            player.setPlayWhenReady(false);
        }

        // Cancelling and nulling the timer stops metadata updates while the screen is hidden;
        // onResume builds a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The analytics payload uses the keys "callSign" and "stationTitle".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("callSign", radioStation.getCallSign());
            jsonObject.put("stationTitle", radioStation.getTitle());
            AnalyticsManager.stop(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both are null if the screen closes before the stream request completes, and then the
        // request is cancelled.
        radiosHTTPCallTask.cancel(true);
        if (imaAdsLoader != null) {
            imaAdsLoader.release();
        }
        if (player != null) {
            player.release();
        }
    }
}
