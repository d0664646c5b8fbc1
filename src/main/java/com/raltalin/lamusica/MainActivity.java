/*
 * Builds the home screen of a leanback TV app. On create it sets up the navigation bar and the
 * text and image switchers, asks the detect-location endpoint for a latitude and longitude, picks
 * the nearest entry from the location list and loads that location's card groups into a
 * RowsFragment; any failure along this chain loads the home with a fixed id instead. Focusing a
 * card updates the title, subtitle and background image. Clicking a card fetches its full record
 * in a CardHTTPCallTask, which stores it in the video, radio or playlist field before
 * launchNewActivity opens the matching player. onResume reloads the rows once at least ten minutes
 * have passed, and the back key first returns focus to the navigation bar's home button.
 */
package com.raltalin.lamusica;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.BaseOnItemViewSelectedListener;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import com.amplitude.api.Amplitude;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.raltalin.lamusica.ads.AdTimer;
import com.raltalin.lamusica.analytics.AnalyticsManager;
import com.raltalin.lamusica.analytics.Events;
import com.raltalin.lamusica.analytics.OpenedHomepageItem;
import com.raltalin.lamusica.handlers.ApiUrlString;
import com.raltalin.lamusica.handlers.BackGroundColorHandler;
import com.raltalin.lamusica.handlers.FabricHandler;
import com.raltalin.lamusica.handlers.FontHandler;
import com.raltalin.lamusica.handlers.NavigationHandler;
import com.raltalin.lamusica.home.CardPresenter;
import com.raltalin.lamusica.home.HomeRowHeaderPresenter;
import com.raltalin.lamusica.models.LmLocation;
import com.raltalin.lamusica.models.LmLocationResponse;
import com.raltalin.lamusica.models.User;
import com.raltalin.lamusica.models.homeModels.Card;
import com.raltalin.lamusica.models.homeModels.CardGroup;
import com.raltalin.lamusica.models.homeModels.VideoCardGroup;
import com.raltalin.lamusica.models.playlistModels.Playlist;
import com.raltalin.lamusica.models.radioModels.Radio;
import com.raltalin.lamusica.models.videoModels.Video;
import com.raltalin.lamusica.playlists.PlaylistPlayerActivity;
import com.raltalin.lamusica.radio.RadioPlayerActivity;
import com.raltalin.lamusica.util.LogTagUtil;
import com.raltalin.lamusica.videos.VideoPlayerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private ConstraintLayout layout;
    private RowsFragment rowsFragment;
    /**
     * Groups shown as rows, in row order: setupRowsFragment adds one ListRow per group in this
     * order, so a row's index in rowsAdapter is also its index here. It is replaced only on the
     * main thread, in HomeCardGroupsHTTPCallTask.onPostExecute.
     */
    private ArrayList<CardGroup> cardGroups = new ArrayList<>();
    /**
     * One card-group type per row, at the same index as the row; it is static so getRowType can
     * read it without an activity instance, and it is cleared and refilled each time the rows are
     * rebuilt.
     */
    private static ArrayList<String> rowTypes = new ArrayList<>();
    private ArrayObjectAdapter rowsAdapter;

    private View navigationView;
    private NavigationHandler navigationHandler;

    /**
     * Group of the last clicked video card, set before its fetch starts; launchNewActivity wraps
     * it in a VideoCardGroup for non-livestream videos.
     */
    private CardGroup selectedCardGroup;

    private TextSwitcher titleTextSwitcher;
    private TextSwitcher durationTextSwitcher;
    private TextSwitcher publishedOnTextSwitcher;
    private TextSwitcher descriptionTextSwitcher;
    private ImageView backgroundImageView;
    private ImageSwitcher hdBoxImageSwitcher;
    private ImageView backgroundGradient;

    /**
     * Filled by CardHTTPCallTask.doInBackground and read by launchNewActivity from onPostExecute;
     * each keeps the last record fetched of its kind.
     */
    private Video video;
    private Radio radio;
    private Playlist playlist;

    /**
     * Shared by both AsyncTask classes, which each build a fresh client from it and so get the
     * 30-second timeouts set in onCreate; the location calls use a plain OkHttpClient with default
     * timeouts instead.
     */
    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

    /**
     * Time of the last home reload in whole seconds since the epoch; it is compared against
     * reloadTimeConstant in checkForDataReload.
     */
    private long reloadTime = 0;
    /**
     * Minimum gap between home reloads, in seconds: 10 * 60 = 600, or ten minutes.
     */
    private final long reloadTimeConstant = 10 * 60;

    private FirebaseAnalytics mFirebaseAnalytics;



    private boolean headersSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FabricHandler.getInstance().initializeFabric(this);
        // These timeouts apply only to clients built from clientBuilder, not to the clients made
        // in getMyLocation and fetchAllLocationHTTPCallTask.
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS); // connect timeout
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);    // socket timeout
        clientBuilder.writeTimeout(30,TimeUnit.SECONDS);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // A launcher start that lands in a task whose root is another activity finishes at once,
        // so the existing task is shown instead of a second home screen; the return skips all
        // setup below.
        if (!isTaskRoot()
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }
        // The layout must be set before setupNavigationView, which adds the navigation bar to the
        // MainLayout view found here.
        setContentView(R.layout.activity_main);
        layout = findViewById(R.id.MainLayout);

        BackGroundColorHandler.getInstance().setBackgroundColor(layout, this);

        // setUserID runs on a background thread because the advertising ID lookup blocks and
        // cannot be made on the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                setUserID();
            }
        });

        // setupUI has to finish before any rows exist, because the rows' selection listener writes
        // into the switchers and background view it finds.
        setupNavigationView();
        setupUI();

        Amplitude.getInstance().initialize(this, AnalyticsManager.getAmplitudeApiKey()).enableForegroundTracking(getApplication());

        AdTimer.setup();

        // Starts the chain that produces the first rows: a location lookup, then the location
        // list, then a HomeCardGroupsHTTPCallTask with the nearest location's id or the fixed
        // fallback id.
        getMyLocation(ApiUrlString.getInstance().getDetectLocationAPI());

        // Set after the first load has started, so the onResume that follows onCreate sees under
        // 600 seconds elapsed and does not issue a second home request.
        reloadTime = System.currentTimeMillis() / 1000;
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkForDataReload();

    }

    /**
     * Reloads only when at least reloadTimeConstant seconds have passed; with reloadTime 1000, a
     * resume at 1599 does nothing and one at 1600 reloads.
     */
    private void checkForDataReload() {
        long currentTime = System.currentTimeMillis() / 1000;
        if(currentTime >= reloadTime + reloadTimeConstant) {
            // The reload uses the same fixed home id as showInternationalDMA, not the id chosen
            // from the nearest location.
            new HomeCardGroupsHTTPCallTask().execute(ApiUrlString.getInstance().getHomeUrl() + "5b682fc8d379cb1b49a2d82e");
            // The timestamp moves forward when the request starts rather than when it succeeds, so
            // a failed reload is not retried until another ten minutes have passed.
            reloadTime = currentTime;
        }
    }
    /**
     * Each switcher gets a factory that builds its two child views; setText and the image loading
     * need these children, so the factories are set before any card can be selected.
     */
    private void setupUI() {
        //SetTextSwitchers
        final Typeface typefaceLight = FontHandler.getInstance().getLightFont(this);
        final Typeface typefaceBold = FontHandler.getInstance().getBoldFont(this);

        // The same two fade animations are shared by every switcher below.
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        //Title TextSwitcher
        titleTextSwitcher = findViewById(R.id.MainTitleTextSwitcher);
        titleTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView title = new TextView(getApplicationContext());
                title.setTextColor(getResources().getColor(R.color.white));
                // setTextSize with a plain number is in scaled pixels.
                title.setTextSize(16);
                title.setTypeface(typefaceBold);
                return title;
            }
        });
        titleTextSwitcher.setInAnimation(in);
        titleTextSwitcher.setOutAnimation(out);

        //Duration TextSwitcher
        durationTextSwitcher = findViewById(R.id.MainDurationTextSwitcher);
        durationTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView duration = new TextView(getApplicationContext());
                duration.setTextColor(getResources().getColor(R.color.white));
                duration.setTextSize(0);
                duration.setTypeface(typefaceLight);
                return duration;
            }
        });
        durationTextSwitcher.setInAnimation(in);
        durationTextSwitcher.setOutAnimation(out);

        //Published On TextSwitcher
        publishedOnTextSwitcher = findViewById(R.id.MainPublishedOnTextSwitcher);
        publishedOnTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView publishedOn = new TextView(getApplicationContext());
                publishedOn.setTextColor(getResources().getColor(R.color.white));
                publishedOn.setTextSize(0);
                publishedOn.setTypeface(typefaceLight);
                return publishedOn;
            }
        });
        publishedOnTextSwitcher.setInAnimation(in);
        publishedOnTextSwitcher.setOutAnimation(out);

        //DescriptionTextSwitcher
        descriptionTextSwitcher = findViewById(R.id.MainDescriptionTextSwitcher);
        descriptionTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView description = new TextView(getApplicationContext());
                description.setTextColor(getResources().getColor(R.color.white));
                description.setTextSize(12);
                description.setTypeface(typefaceLight);
                return description;
            }
        });
        descriptionTextSwitcher.setInAnimation(in);
        descriptionTextSwitcher.setOutAnimation(out);

        //HDBOXImageSwitcher
        hdBoxImageSwitcher = findViewById(R.id.MainHDBoxImageSwitcher);
        hdBoxImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                ImageView image = new ImageView(getApplicationContext());
                // Center-crop with match-parent size makes each image fill the whole switcher,
                // trimming whichever side overflows.
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return image;
            }
        });
        hdBoxImageSwitcher.setInAnimation(in);
        hdBoxImageSwitcher.setOutAnimation(out);

        //BackgroundImage
        backgroundImageView = findViewById(R.id.MainBackgroundImageView);

        this.backgroundGradient = findViewById(R.id.MainBackgroundGradient);
        backgroundGradient.setImageResource(R.drawable.home_gradient);

    }

    private void setupNavigationView() {
        // Inflated with no parent, so layout attributes on the XML root are not applied and
        // addView gives the bar the layout's default parameters.
        navigationView = getLayoutInflater().inflate(R.layout.navigation_bar_view, null);
        layout.addView(navigationView);

        navigationHandler = new NavigationHandler(this);
        // Focusing and selecting the home button marks home as the current screen; onKeyDown sends
        // focus back to this same button.
        navigationHandler.getHomeButton().requestFocus();
        navigationHandler.getHomeButton().setSelected(true);
    }

    /**
     * Fetches the full record for one clicked card on a background thread, then opens its player
     * from the main thread if parsing succeeded.
     */
    private class CardHTTPCallTask  extends AsyncTask<String, Void, String> {

        private Card card;

        private CardHTTPCallTask(Card card) {
            this.card = card;
        }

        @Override
        protected String doInBackground(String... arg0) {
            // A client is built per request from the shared builder, so it carries the 30-second
            // timeouts.
            OkHttpClient client = clientBuilder.build();

            //get request to server to get the card's content in JSON Format
            String url = arg0[0];
            Request request = new Request.Builder().url(url).build();

            try {
                //getting response from server
                Response response = client.newCall(request).execute();

                //parsing response
                JSONObject responseObject = new JSONObject(response.body().string());
                Gson gson = new Gson();

                // Each branch takes the first element of the "data" array; an empty array makes
                // getJSONObject(0) throw a JSONException, which returns "Fail" and shows a toast
                // instead of opening a player.
                if(card.getType().equals("video")) {
                    JSONArray videoArray = responseObject.getJSONArray("data");
                    video = gson.fromJson(videoArray.getJSONObject(0).toString(), Video.class);
                } else if(card.getType().equals("radio")) {
                    JSONArray radioArray = responseObject.getJSONArray("data");
                    radio = gson.fromJson(radioArray.getJSONObject(0).toString(), Radio.class);
                } else if(card.getType().equals("genre") || card.getType().equals("mood") || card.getType().equals("dj")) {
                    JSONArray playlistArray = responseObject.getJSONArray("data");
                    playlist = gson.fromJson(playlistArray.getJSONObject(0).toString(), Playlist.class);
                } else if(card.getType().equals("contest")) {
                    // contest cards load nothing
                }
                return "Success";
            } catch(IOException | JSONException e) {
                return "Fail";
            }
        }

        @Override
        protected void onPostExecute (String result) {
            // onPostExecute runs on the main thread, so the toast and the activity start are made
            // from there.
            if(result.equals("Fail")) {
                android.widget.Toast.makeText(MainActivity.this, R.string.card_http_call_task_error,android.widget.Toast.LENGTH_SHORT).show();
            } else {
                launchNewActivity(card);
            }
        }
    }

    private class HomeCardGroupsHTTPCallTask  extends AsyncTask<String, Void, String> {
        /**
         * Per-task list, so two overlapping loads never add into the same list.
         */
        private ArrayList<CardGroup> loadedCardGroups = new ArrayList<>();

        @Override
        protected String doInBackground(String... arg0) {
            String url = arg0[0];
            Log.d(LogTagUtil.LOCATION_API_LOG, "HomeCardGroup: start withURL " + url);

            OkHttpClient client = clientBuilder.build();

            //get request to server to get card groups in JSON Format
            Request request = new Request.Builder().url(url).build();

            try {
                //getting response from server
                Response response = client.newCall(request).execute();

                //parsing response
                JSONObject responseObject = new JSONObject((response.body().string()));
                // The response is expected to be an object whose "data" array holds one CardGroup
                // per element, in row order.
                JSONArray cardGroupArray = responseObject.getJSONArray("data");
                Gson gson = new Gson();

                // Parsed into the task's own list; cardGroups is replaced on the main thread only
                // when every group has parsed. A failure part way through the loop still gives
                // "Fail", so the rows and cardGroups are kept.
                for(int i = 0; i < cardGroupArray.length(); i++) {
                    CardGroup cardGroup = gson.fromJson(cardGroupArray.getJSONObject(i).toString(), CardGroup.class);
                    loadedCardGroups.add(cardGroup);
                }

                Log.d("AnalyticsManager", loadedCardGroups.toString());
                return "Success";
            } catch(IOException | JSONException e) {
                e.printStackTrace();
                return "Fail";
            }

        }

        @Override
        protected void onPostExecute (String result) {
            if(result.equals("Fail")) {
                android.widget.Toast.makeText(MainActivity.this, R.string.home_card_groups_call_task_error,android.widget.Toast.LENGTH_SHORT).show();
            } else {
                // The whole list is swapped in before the rows are rebuilt, so setupRowsFragment
                // and the click listener see the same groups.
                cardGroups = loadedCardGroups;
                finishCreateAfterRequest();
            }
        }

    }

    /**
     * Returns the type of the group at the given row index; before the first load the list is
     * empty and any index throws IndexOutOfBoundsException.
     */
    public static String getRowType(int row) {
        return rowTypes.get(row);
    }

    private void setupRowsFragment() {
        // On a reload the old fragment is removed first so the rows are not stacked twice;
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved when a load finishes.
        if(rowsFragment != null) {
            getFragmentManager().beginTransaction().remove(rowsFragment).disallowAddToBackStack().commitAllowingStateLoss();
        }

        //setup rowsFragment to show cards
        rowsFragment = new RowsFragment();

        ListRowPresenter listRowPresenter = new ListRowPresenter();
        listRowPresenter.setHeaderPresenter(new HomeRowHeaderPresenter());
        // Holds one ListRow per card group; its indices match cardGroups, which the click listener
        // relies on.
        rowsAdapter = new ArrayObjectAdapter(listRowPresenter);

        CardPresenter cardPresenter = new CardPresenter();
        // row types are indexed by row, so they are rebuilt with the rows
        rowTypes.clear();
        int i;
        for(i = 0; i < cardGroups.size(); i++) {
            // Each row gets its own adapter holding that group's cards in their array order.
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
            for(int j = 0; j < cardGroups.get(i).getCards().length; j++) {
                listRowAdapter.add(cardGroups.get(i).getCards()[j]);
            }
            rowTypes.add(cardGroups.get(i).getType());
            // Every header uses id 0, so rows are told apart by their position in rowsAdapter, not
            // by header id.
            HeaderItem headerItem = new HeaderItem(0, cardGroups.get(i).getTitle());
            rowsAdapter.add(new ListRow(headerItem, listRowAdapter));
        }

        ConstraintLayout layout = findViewById(R.id.MainRowsLayout);

        rowsFragment.setOnItemViewClickedListener(new BaseOnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {

                Card selectedCard = (Card) item;
                int selectedRow = 0;
                // The row's position in rowsAdapter is also its index in cardGroups, since both
                // were filled in the same loop.
                selectedRow = rowsAdapter.indexOf(row);

                String cardType = selectedCard.getType();

                // Names the analytics session for the card's type; contest and unknown types leave
                // the current session unchanged.
                if(cardType.equals("radio")) {
                    Events.setCurrent("RadioStationSession");
                } else if(cardType.equals("dj")) {
                    Events.setCurrent("PodcastSession");
                } else if (cardType.equals("genre") || cardType.equals("mood")) {
                    Events.setCurrent("PlaylistSession");
                } else if (cardType.equals("video")) {
                    if (selectedCard.checkIfIsLivestream()) {
                        Events.setCurrent("LivestreamSession");
                    } else {
                        Events.setCurrent("WatchedEditorialVideo");
                    }
                }

                String cardId = "";
                if (cardType.equals("video")) {
                    cardId = selectedCard.getId();
                    // Stored before the fetch starts so launchNewActivity can build the
                    // VideoCardGroup once the video has loaded.
                    MainActivity.this.selectedCardGroup = cardGroups.get(selectedRow);
                    new CardHTTPCallTask(selectedCard).execute(ApiUrlString.getInstance().getSingleVideoUrl(cardId,"landscape"));
                } else if(cardType.equals("radio")) {
                    cardId = selectedCard.getId();
                    new CardHTTPCallTask(selectedCard).execute(ApiUrlString.getInstance().getSingleRadioStationUrl(cardId));
                } else if( cardType.equals("genre") || cardType.equals("mood") || cardType.equals("dj")) {
                    cardId = selectedCard.getId();
                    new CardHTTPCallTask(selectedCard).execute(ApiUrlString.getInstance().getSinglePlaylistUrl(cardId));
                } else if(cardType.equals("contest")) {
                    // contest cards open nothing
                }

                // Finds the clicked card's position in its group by id, keeping the first match
                // and 0 if none matches; for ids [a, b, c] and a click on b, selectedCardIndex is
                // 1.
                CardGroup cardGroup = cardGroups.get(selectedRow);
                Card[] cards = cardGroup.getCards();
                int selectedCardIndex = 0;
                for(int i = 0; i < cards.length; i++) {
                    if(cards[i].getId().equals(selectedCard.getId())) {
                        selectedCardIndex = i;
                        break;
                    }
                }
                // Reports row length, row index and card index for every click, including contest
                // cards, without waiting for the card fetch to finish.
                OpenedHomepageItem.set(selectedCard,cardGroup.getCards().length,rowsAdapter.indexOf(row), selectedCardIndex);
                AnalyticsManager.openedHomepageItem();
            }
        });

        rowsFragment.setOnItemViewSelectedListener(new BaseOnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
                // A null item is skipped; a null title or subtitle leaves the previous text in
                // place rather than clearing it.
                if(item != null) {
                    Card selectedCard = (Card) item;
                    if (selectedCard.getTitle() != null) {
                        titleTextSwitcher.setText(selectedCard.getTitle());
                    }
                    if (selectedCard.getSubTitle() != null) {
                        descriptionTextSwitcher.setText(selectedCard.getSubTitle());
                    }
                    // The large image is preferred for the background and the regular image is
                    // used when it is missing; skipMemoryCache keeps these full-size images out of
                    // Glide's memory cache.
                    if (selectedCard.getLargeImgUrl() == null) {
                        GlideApp.with(itemViewHolder.view.getContext()).load(selectedCard.getImageUrl()).skipMemoryCache(true).into(backgroundImageView);
                    } else {
                        GlideApp.with(itemViewHolder.view.getContext()).load(selectedCard.getLargeImgUrl()).skipMemoryCache(true).into(backgroundImageView);
                    }
                }
            }
        });

        rowsFragment.setAdapter(rowsAdapter);

        // The local layout here is MainRowsLayout, not the layout field, so the rows go into their
        // own container.
        getFragmentManager().beginTransaction()
                .add(layout.getId(), rowsFragment, "RowsFragment")
                .disallowAddToBackStack()
                .commitAllowingStateLoss();
    }

    /**
     * Starts from ANDROID_ID and replaces it with the advertising ID when Play services returns
     * one; on any of the three caught exceptions the ANDROID_ID value is kept and passed on to
     * User and Amplitude.
     */
    private void setUserID() {
        String uID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            uID = AdvertisingIdClient.getAdvertisingIdInfo(this).getId();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        Log.d("AnalyticsManager", "userID="+ uID);
        User.getInstance().setUserId(uID);
        AnalyticsManager.getAmplitudeClient().setUserId(uID);
    }

    /**
     * The request is enqueued, so both callbacks run on an OkHttp background thread; a network
     * failure or a response without numeric "lat" and "lon" falls back to the fixed home.
     */
    private void getMyLocation(String url) {
        Log.d(LogTagUtil.LOCATION_API_LOG, "getMyLocation: start");

        OkHttpClient client = new OkHttpClient();

        //get request to server to detect the device location in JSON Format

        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(LogTagUtil.LOCATION_API_LOG, "getMyLocation: Failed url https://pro.ip-api.com/{key}");
                showInternationalDMA();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Log.d(LogTagUtil.LOCATION_API_LOG, "getMyLocation: Success");
                final String jsonResponse = response.body().string();
                // Only latitude and longitude are set; they are all distanceTo needs.
                Location currentLocation = new Location("");
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    Log.d(LogTagUtil.LOCATION_API_LOG, "getMyLocation: " + jsonResponse);
                    Double lat = jsonObject.getDouble("lat");
                    Double lon = jsonObject.getDouble("lon");
                    currentLocation.setLatitude(lat);
                    currentLocation.setLongitude(lon);
                    fetchAllLocationHTTPCallTask(currentLocation);

                } catch (JSONException jsonException) {
                    Log.d(LogTagUtil.LOCATION_API_LOG, "getMyLocation: JSON Parsing Failed");
                    jsonException.printStackTrace();
                    showInternationalDMA();
                }
            }
        });
    }
    /**
     * Loads the home with the fixed id, which is also what checkForDataReload uses.
     */
    private void showInternationalDMA(){
        Log.d(LogTagUtil.LOCATION_API_LOG, "showInternationalDMA: start");
        String url = ApiUrlString.getInstance().getHomeUrl() + "5b682fc8d379cb1b49a2d82e";

        new HomeCardGroupsHTTPCallTask().execute(url);
    }
    /**
     * Downloads every known location, picks the one closest to currentLocation and loads that
     * location's home; a network failure or an empty list loads the fixed home instead.
     */
    private void fetchAllLocationHTTPCallTask(final Location currentLocation){
        Log.d(LogTagUtil.LOCATION_API_LOG, "fetchAllLocationHTTPCallTask: start");
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(ApiUrlString.getInstance().getAllLocations()).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(LogTagUtil.LOCATION_API_LOG, "fetchAllLocationHTTPCallTask: Failed URL : https://cards.streamapp.example/locations");
                showInternationalDMA();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonResponse = response.body().string();
                    Gson gson = new Gson();
                    LmLocationResponse allLocations = gson.fromJson(jsonResponse, LmLocationResponse.class);
                    // without any location there is no nearest one, so fall back to the default home
                    if (allLocations == null || allLocations.getData() == null || allLocations.getData().size() == 0) {
                        showInternationalDMA();
                        return;
                    }
                    int shortestDistanceIndex = 0;
                    // The starting bound is 100,000 km in metres, larger than any distance on
                    // Earth, so the first location always replaces it.
                    float shortestDistanceFromCurrent = 100000000f;
                    for(int inc = 0; inc < allLocations.getData().size(); inc++){
                        Location fetchedLocation = new Location("");
                        LmLocation loc = allLocations.getData().get(inc);
                        fetchedLocation.setLatitude(loc.getLat());
                        fetchedLocation.setLongitude(loc.getLong());
                        // distanceTo returns metres; with distances 5200, 830 and 1400 the loop
                        // ends with index 1.
                        float currentDistance = currentLocation.distanceTo(fetchedLocation);
                        // Strict less-than keeps the earliest of equally distant locations.
                        if(currentDistance<shortestDistanceFromCurrent){
                            shortestDistanceFromCurrent = currentDistance;
                            shortestDistanceIndex = inc;
                        }
                    }
                Log.d(LogTagUtil.LOCATION_API_LOG, "fetchAllLocationHTTPCallTask: Passed " + allLocations.getData().get(shortestDistanceIndex).getRegionName());
                    // The home URL is completed with the chosen location's id, in the same way the
                    // fixed id completes it elsewhere.
                    String url = ApiUrlString.getInstance().getHomeUrl() + allLocations.getData().get(shortestDistanceIndex).getId();

                    new HomeCardGroupsHTTPCallTask().execute(url);

            }
        });
    }

    private void finishCreateAfterRequest() {
        setupRowsFragment();
    }

    /**
     * Relies on CardHTTPCallTask having stored the matching record first: a video goes out with
     * its group as a VideoCardGroup, or with the livestream flag instead, and radio and playlist
     * types pass their record; any other type starts nothing.
     */
    public void launchNewActivity(Card card)  {
        if(card.getType().equals("video")) {
            Intent intent = new Intent(this, VideoPlayerActivity.class);
            intent.putExtra(Video.VIDEO_INTENT_KEY, video);
            if(!card.checkIfIsLivestream()) {
                VideoCardGroup videoCardGroup = new VideoCardGroup(selectedCardGroup);
                intent.putExtra(CardGroup.CARDGROUP_INTENT_KEY, videoCardGroup);
            } else {
                intent.putExtra(Card.LIVESTREAM_INTENT_KEY, true);
            }
            startActivity(intent);
        } else if(card.getType().equals("radio")) {
            Intent intent = new Intent(this, RadioPlayerActivity.class);
            intent.putExtra(Radio.RADIO_INTENT_KEY, radio);
            startActivity(intent);
        } else if(card.getType().equals("genre") || card.getType().equals("mood") || card.getType().equals("dj")) {
            Intent intent = new Intent(this, PlaylistPlayerActivity.class);
            intent.putExtra(Playlist.PLAYLIST_INTENT_KEY, playlist);
            startActivity(intent);
        }else if(card.getType().equals("contest")) {
            // contest cards open nothing
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = false;

        // Back pressed while the navigation bar is not focused only moves focus to its home button
        // and is consumed; otherwise, and for every other key, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && !navigationHandler.getInFocus()) {
            navigationHandler.getHomeButton().requestFocus();
            value = true;
        }

        //if back wasn't handled, then let Android handle it with default behaviour
        if (!value) {
            value = super.onKeyDown(keyCode, event);
        } else {
            value = true;
        }

        return value;
    }
}
