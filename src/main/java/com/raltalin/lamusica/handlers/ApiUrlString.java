/*
 * Builds the endpoint URLs the app requests from fixed base addresses plus query strings or path
 * segments formatted from the caller's arguments. Most methods are reached through the single
 * instance from getInstance, while a few static helpers need no instance. Every format call uses
 * Locale.US, so numbers such as page sizes are printed with ASCII digits whatever the device
 * locale. String arguments are inserted unchanged, so callers pass values already fit for a URL.
 * The rec-engine station URL also reads the current user id from the User singleton.
 */
package com.raltalin.lamusica.handlers;

import com.raltalin.lamusica.models.User;

import java.util.Locale;

public class ApiUrlString {
    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final ApiUrlString ourInstance = new ApiUrlString();
    private static final String allLocations = "https://cards.radio-app.example/locations";
    private static final String baseUrlAudioStream = "https://audio.radio-app.example/content/";
    private static final String baseUrlRadioProgramming = "https://station.radio-app.example/api/programming.php";
    private static final String baseUrlCategories = "https://api.radio-app.example/api/categories";
    private static final String baseUrlDjPlaylist = "https://api.radio-app.example/audio/content/djs";
    private static final String baseUrlDjs = "https://api.radio-app.example/audio/content/djProfiles";
    private static final String baseUrlFeaturedPlaylist = "https://api.radio-app.example/audio/content/featured";
    private static final String baseUrlGenresPlaylist = "https://api.radio-app.example/audio/content/genres";
    private static final String baseUrlGetDetails = "https://api.radio-app.example/audio/getDetails";
    private static final String baseUrlHome = "https://cards.radio-app.example/tv/";
    private static final String baseUrlMoodsPlaylist = "https://api.radio-app.example/audio/content/moods";
    private static final String baseUrlPlaylist = "https://rec-engine.radio-app.example/api/v2/playlist";
    private static final String baseUrlRadioStations = "https://api.radio-app.example/audio/content/stations";
    private static final String baseUrlRecEngine = "https://rec-engine.radio-app.example/api/v2";
    private static final String baseUrlSearch = "https://api.radio-app.example/v1/common/search";
    private static final String baseUrlShows = "https://api.radio-app.example/api/shows";
    private static final String baseUrlSinglePlaylist = "https://api.radio-app.example/audio/content";
    private static final String baseUrlSingleRadioStation = "https://api.radio-app.example/audio/slug";
    private static final String baseUrlVideos = "https://api.radio-app.example/api/videos";
    private static final String baseUrlWebStream = "https://api.radio-app.example/audio/webStream";
    private static final String baseVideoURL = "https://api.radio-app.example/api/videos?page=";
    private static final String detectLocationAPI = "https://pro.ip-api.com/json?key=YOUR_IP_API_KEY";

    // region - Public Methods
    public static ApiUrlString getInstance() {
        return ourInstance;
    }

    private ApiUrlString() {
    }

    // region - API Requests
    public String getSearchUrl(int page, int pageSize, String query) {
        // Example: page 2, pageSize 20 and query rock give
        // .../v1/common/search?q=rock&page=2&pagesize=20.
        return baseUrlSearch + String.format(Locale.US, "?q=%s&page=%d&pagesize=%d", query, page, pageSize);
    }

    public String getVideosUrl(int page, int pageSize, String orientation) {
        return baseUrlVideos + String.format(Locale.US, "?page=%d&pagesize=%d&orientation=%s", page, pageSize, orientation);
    }

    public String getSingleVideoUrl(String id, String orientation) {
        // The id becomes a path segment, e.g. id 42 with orientation x gives
        // /api/videos/42?orientation=x.
        return baseUrlVideos + String.format(Locale.US, "/%s?orientation=%s", id, orientation);
    }

    public String getShowsVideosUrl(String id, int page, int pageSize, String orientation) {
        return baseUrlVideos + String.format(Locale.US, "?show=%s&page=%d&pagesize=%d&orientation=%s", id, page, pageSize, orientation);
    }

    /**
     * The radio, featured, genre, mood and DJ listing URLs share this shape and take only a page
     * size, e.g. 50 gives ?page_size=50.
     */
    public String getRadioStationsUrl(int pageSize) {
        return baseUrlRadioStations + String.format(Locale.US, "?page_size=%d", pageSize);
    }

    public String getSingleRadioStationUrl(String slug) {
        // The slug becomes a path segment after /audio/slug.
        return baseUrlSingleRadioStation + String.format(Locale.US, "/%s", slug);
    }

    public String getFeaturedPlaylistUrl(int pageSize) {
        return baseUrlFeaturedPlaylist + String.format(Locale.US, "?page_size=%d", pageSize);
    }

    public String getGenresPlaylistUrl(int pageSize) {
        return baseUrlGenresPlaylist + String.format(Locale.US, "?page_size=%d", pageSize);
    }

    public String getMoodsPlaylistUrl(int pageSize) {
        return baseUrlMoodsPlaylist + String.format(Locale.US, "?page_size=%d", pageSize);
    }

    public String getDjsUrl(int pageSize) {
        return baseUrlDjs + String.format(Locale.US, "?page_size=%d", pageSize);
    }

    /**
     * Filters the DJ content listing by one DJ profile id passed as a query value.
     */
    public String getDjPlaylistUrl(String djProfileId) {
        return baseUrlDjPlaylist + String.format(Locale.US, "?dj_profile_id=%s", djProfileId);
    }

    public String getSinglePlaylistUrl(String id) {
        return baseUrlSinglePlaylist + String.format(Locale.US, "/%s", id);
    }

    public String getAudioStreamUrl(String contentId) {
        // No formatting here: the content id is joined directly, so id abc gives
        // .../content/abc.m4a.
        return baseUrlAudioStream + contentId + ".m4a";
    }

    public String getPlaylistUrl(String stationSessionId) {
        // This and getPodcastUrl target the same rec-engine playlist endpoint and differ only in
        // the query key.
        return baseUrlPlaylist + String.format(Locale.US, "?station_session_id=%s", stationSessionId);
    }

    public String getPodcastUrl(String editorialIds) {
        return baseUrlPlaylist + String.format(Locale.US, "?editorial_ids=%s", editorialIds);
    }

    public String getWebStreamUrl(String trackId) {
        return baseUrlWebStream + String.format(Locale.US, "?trackID=%s", trackId);
    }

    public String getGetDetailsUrl(String trackId) {
        return baseUrlGetDetails + String.format(Locale.US, "?trackID=%s", trackId);
    }

    public String getRecEngineStationUrl() {
        // The path joins a fixed prefix and the user id with a colon; User is read at each call,
        // so the URL follows whichever user is current then.
        return baseUrlRecEngine + String.format(Locale.US, "/user/2445580905922:%s/stations", User.getInstance().getUserId());
    }

    public String getRecEngineStationSessionUrl(String stationId) {
        return baseUrlRecEngine + String.format(Locale.US, "/station/%s", stationId);
    }

    public String getRecEngineUpdateUrl(String stationId, String feedback) {
        // Station id and feedback are both path segments, e.g. station s1 with feedback f gives
        // /station/s1/f/feedback.
        return baseUrlRecEngine + String.format(Locale.US, "/station/%s/%s/feedback", stationId, feedback);
    }
    // endregion

    public static String getBaseVideoURL(int page) {
        // The base already ends in ?page=, so page 3 gives /api/videos?page=3.
        return baseVideoURL + String.valueOf(page);
    }

    public static String getPodcastEpisodes(String editorialIds) {
        // Builds the same URL as getPodcastUrl by plain concatenation, so it can be called without
        // the instance.
        return baseUrlPlaylist + "?editorial_ids=" + editorialIds;
    }

    public static String getCategoriesUrl() {
        return baseUrlCategories;
    }

    public static String getPodcastSectionUrl() {
        // Unlike the other URLs this one is a single literal, with its page size fixed at 100.
        return "https://api.radio-app.example/audio/content/podcasts?page_size=100";
    }

    public String getAllLocations() {
        return allLocations;
    }

    public String getDetectLocationAPI() {
        return detectLocationAPI;
    }

    public String getHomeUrl() {
        return baseUrlHome;
    }

    public String getRadioProgrammingUrl() {
        return baseUrlRadioProgramming;
    }

    public String getRecEngineUserUrl() {
        // Appends /user to the rec-engine base with no user id attached.
        return baseUrlRecEngine + "/user";
    }

    public String getShowsUrl() {
        return baseUrlShows;
    }
    // endregion
}
