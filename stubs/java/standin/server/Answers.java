/*
 * Answers each request that StandInServer passes in: the path, or a media file's extension, picks
 * a handler, and records from the bundled server-data.json are shaped into the JSON, playlist,
 * image, audio and VAST bodies the app reads. Most unknown paths and ids get a 404 JSON error.
 * Stations and sessions made through the rec-engine paths live only in this instance's maps. A
 * station or feedback call finds its station only after createStation has run on the same
 * instance.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The stand-in server's answers (see StandInServer): every value comes from
 * stubs/data/server-data.json, put in the shapes the app's models and parsers read.
 */
final class Answers {
    private static final String WEEK = "Monday,Tuesday,Wednesday,Thursday,Friday";
    /** Audio bytes per second of a duration (a nominal 128 kbit/s). */
    private static final int RATE = 16000;
    private static final Gson GSON = new Gson();

    private final JsonObject d = load();
    private final Map<String, JsonObject> videos = index("videos", "id");
    private final Map<String, JsonObject> stations = index("stations", "slug");
    private final Map<String, JsonObject> playlists = index("playlists", "id");
    private final Map<String, JsonObject> podcasts = index("podcasts", "id");
    private final Map<String, JsonObject> tracks = index("tracks", "id");
    private final Map<String, JsonObject> djs = index("djs", "id");
    /** Seconds of every video, track and episode, by id. */
    private final Map<String, Integer> seconds = new HashMap<>();
    /** What the rec engine made: station id to editorial id, session id to editorial id. */
    private final Map<String, String> madeStations = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger();
    private final byte[] png;

    Answers() {
        for (Map<String, JsonObject> media : Arrays.asList(videos, tracks)) {
            media.forEach((id, item) -> seconds.put(id, n(item, "dur")));
        }
        for (JsonObject podcast : podcasts.values()) {
            for (JsonElement episode : podcast.getAsJsonArray("episodes")) {
                seconds.put(s(episode.getAsJsonObject(), "id"), n(episode.getAsJsonObject(), "dur"));
            }
        }
        png = png(d.getAsJsonArray("pngColor"));
    }

    private static JsonObject load() {
        try (Reader reader = new InputStreamReader(Answers.class.getClassLoader()
                .getResourceAsStream("stubs/data/server-data.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Map<String, JsonObject> index(String name, String key) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement item : d.getAsJsonArray(name)) {
            map.put(s(item.getAsJsonObject(), key), item.getAsJsonObject());
        }
        return map;
    }

    void answer(StandInServer.Exchange x) throws IOException {
        String[] part = x.path.split("/", -1);
        String last = part[part.length - 1];
        String stem = last.replaceAll("\\.[^.]*$", "");
        boolean media = last.matches(".*\\.(png|jpe?g|webp|m3u8?|ts|m4a|mp3)");
        switch (media ? last.substring(stem.length() + 1) : x.path) {
            // Every image path gets the same small PNG, whatever the id, and it is sent as
            // image/png even for .jpg and .webp names; a real image host would serve each file's
            // own bytes under its own type.
            case "png", "jpg", "jpeg", "webp" -> x.send(200, "image/png", png);
            case "m3u8" -> hls(x, part[part.length - 2], stem);
            // Every .ts segment is the same single 188-byte MPEG-TS packet: the 0x47 sync byte
            // followed by zeros. So a segment carries no video, unlike a real HLS segment.
            case "ts" -> x.send(200, "video/mp2t", Arrays.copyOf(new byte[]{0x47}, 188));
            // Audio files are all zero bytes, with a length of seconds times RATE (a 180-second
            // track gives 2,880,000 bytes). They are sent as audio/mpeg for .m4a too and hold no
            // MP3 or AAC frames, so only their length matches a real file.
            case "m4a", "mp3" -> send(x, "audio/mpeg", seconds.containsKey(stem) ? new byte[seconds.get(stem) * RATE] : null);
            case "m3u" -> send(x, "text/plain", stations.containsKey(stem)
                    ? (s(d, "streamBase") + stem + "\n").getBytes(StandardCharsets.UTF_8) : null);
            case "/json" -> x.json(200, d.get("ipApi"));
            case "/api/programming.php" -> x.json(200, programming());
            case "/gampad/ads" -> adTag(x);
            case "/api/videos" -> videoPage(x);
            case "/v1/common/search" -> search(x);
            // a track's stream and details: plain Track fields, no "data"
            case "/audio/webStream", "/audio/getDetails" -> {
                String track = x.query.get("trackID");
                send(x, "application/json; charset=utf-8", !tracks.containsKey(track) ? null
                        : (x.path.endsWith("webStream") ? obj("id", track, "streamUrl", s(d, "webStreamBase") + track + ".mp3")
                        : track(tracks.get(track), false)).toString().getBytes(StandardCharsets.UTF_8));
            }
            default -> {
                if (part.length == 3 && part[1].equals("live") && stations.containsKey(part[2])) {
                    radioStream(x, stations.get(part[2]));
                } else {
                    JsonElement data = data(x, part);
                    x.json(data == null ? 404 : 200, data == null ? obj("success", false, "message", "Not found")
                            : obj("success", true, "data", data));
                }
            }
        }
    }

    /** The "data" of a JSON answer; null for an unknown path or id. */
    private JsonElement data(StandInServer.Exchange x, String[] part) {
        String size = x.query.get("page_size");
        String id = part[part.length - 1];
        switch (x.path) {
            case "/locations":
                return d.get("locations");
            case "/api/shows":
                return list("shows", show -> obj("_id", oid(s(show, "id")), "title", s(show, "title"),
                        "description", enEs(show, "en", "es"), "bannerURL", img("show", s(show, "id")),
                        "appleTVHeaderURL", img("show-header", s(show, "id")), "visible_on_web", b(show, "visible")));
            case "/api/categories":
                return list("categories", c -> obj("_id", oid(s(c, "id")), "name", enEs(c, "en", "es")));
            case "/audio/content/stations":
                return first(list("stations", this::station), size);
            case "/audio/content/featured", "/audio/content/genres", "/audio/content/moods":
                return first(list("playlists", p -> p.has("groups") && p.getAsJsonArray("groups")
                        .contains(new JsonPrimitive(id)) ? playlist(p) : null), size);
            case "/audio/content/djProfiles":
                return first(list("djs", dj -> obj("_id", oid(s(dj, "id")), "titleEnglish", s(dj, "en"),
                        "titleSpanish", s(dj, "es"), "exploreImagery", obj("xxhdpiImageURL", img("dj", s(dj, "id"))))), size);
            case "/audio/content/djs":
                String dj = x.query.get("dj_profile_id");
                return djs.containsKey(dj) ? list("playlists", p -> dj.equals(s(p, "dj")) ? playlist(p) : null) : null;
            case "/audio/content/podcasts":
                return first(list("podcasts", this::podcast), size);
            case "/api/v2/user":
                return obj("user_id", s(JsonParser.parseString(x.body).getAsJsonObject(), "user_id"));
            case "/api/v2/playlist":
                return recEnginePlaylist(x);
            default:
        }
        if (x.path.matches("/tv/[^/]+")) {
            return d.getAsJsonObject("homes").get(id);
        } else if (x.path.matches("/api/videos/[^/]+")) {
            return videos.containsKey(id) ? array(video(videos.get(id))) : null;
        } else if (x.path.matches("/audio/slug/[^/]+")) {
            return stations.containsKey(id) ? array(station(stations.get(id))) : null;
        } else if (x.path.matches("/audio/content/[^/]+")) {
            return playlists.containsKey(id) ? array(playlist(playlists.get(id)))
                    : podcastOf(id) != null ? array(podcast(podcastOf(id))) : null;
        } else if (x.path.matches("/api/v2/user/[^/]+/stations")) {
            return createStation(x);
        } else if (x.path.matches("/api/v2/station/[^/]+") && madeStations.containsKey(id)) {
            String session = "ss-" + nextId.incrementAndGet();
            sessions.put(session, madeStations.get(id));
            return obj("station_session_id", session, "station_id", id);
        } else if (x.path.matches("/api/v2/station/[^/]+/[^/]+/feedback") && madeStations.containsKey(part[4])) {
            return obj("station_id", part[4], "station_session_id", part[5], "feedback", JsonParser.parseString(x.body));
        }
        return null;
    }

    // region - JSON shapes
    /** An object of the given keys and values; null values are left out. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
            }
        }
        return o;
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String s(JsonObject o, String key, String absent) {
        String value = s(o, key);
        return value == null ? absent : value;
    }

    private static boolean b(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static int n(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    private static JsonObject oid(String id) {
        return obj("$oid", id);
    }

    private static JsonObject enEs(JsonObject o, String en, String es) {
        return obj("en", s(o, en, ""), "es", s(o, es, ""));
    }

    private static JsonArray array(JsonElement item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    /** The data's items of that name in their shape; those shaped to null are left out. */
    private JsonArray list(String name, Function<JsonObject, JsonObject> shape) {
        JsonArray array = new JsonArray();
        d.getAsJsonArray(name).forEach(item -> {
            JsonObject shaped = shape.apply(item.getAsJsonObject());
            if (shaped != null) {
                array.add(shaped);
            }
        });
        return array;
    }

    /** The first page_size items (all when the parameter is missing). */
    private static JsonArray first(JsonArray items, String pageSize) {
        JsonArray array = new JsonArray();
        int size = pageSize == null ? items.size() : Integer.parseInt(pageSize);
        for (int i = 0; i < Math.min(size, items.size()); i++) {
            array.add(items.get(i));
        }
        return array;
    }

    private String img(String kind, String id) {
        return s(d, "imageBase") + kind + "/" + id + ".jpg";
    }

    private String hls(String id) {
        return s(d, "hlsBase") + id + "/master.m3u8";
    }

    /** isSponsored and the ad unit fields of every model; "" where the item has no ad unit. */
    private static JsonObject ads(JsonObject shape, JsonObject item) {
        String ad = s(item, "ad", "");
        for (String key : new String[]{"DFPPrerollVideoAdUnitId", "AndroidTVVideoAdUnitId", "AmazonTVVideoAdUnitId",
                "SpotXPrerollVideoAdUnitId", "RokuTVVideoAdUnitId"}) {
            shape.addProperty(key, ad);
        }
        shape.addProperty("isSponsored", b(item, "sponsored"));
        return shape;
    }

    private JsonObject video(JsonObject v) {
        String id = s(v, "id");
        JsonArray related = new JsonArray();
        if (v.has("related")) {
            for (JsonElement relatedId : v.getAsJsonArray("related")) {
                JsonObject r = videos.get(relatedId.getAsString());
                related.add(obj("id", s(r, "id"), "title", enEs(r, "en", "es"),
                        "images", obj("thumbnail", obj("xhdpiImageURL", img("video", s(r, "id"))))));
            }
        }
        return ads(obj("_id", oid(id), "slug", id, "show", s(v, "show"), "title", enEs(v, "en", "es"),
                "description", enEs(v, "den", "des"), "categories", obj("primary", s(v, "cat")),
                "file", obj("landscape", obj("m3u8", hls(id)), "portrait", obj("m3u8", hls(id))),
                "images", obj("landing", obj("3xImageURL", img("video-landing", id)),
                        "featured", obj("xhdpiImageURL", img("video-featured", id)),
                        "thumbnail", obj("xhdpiImageURL", img("video", id))),
                "related", related, "duration", n(v, "dur")), v);
    }

    private JsonObject station(JsonObject st) {
        return ads(obj("slug", s(st, "slug"), "title", s(st, "title"), "callSign", s(st, "callSign"), "city", s(st, "city"),
                "primaryGenreEnglish", s(st, "genreEn"), "primaryGenreSpanish", s(st, "genreEs"),
                "detailViewImagery", obj("xhdpiImageURL", img("station", s(st, "slug"))),
                "streamURL", s(st, "streamURL")), st);
    }

    private JsonObject playlist(JsonObject p) {
        return ads(obj("_id", oid(s(p, "id")), "playlistID", s(p, "id"), "titleEnglish", s(p, "en"),
                "titleSpanish", s(p, "es"), "isPodcast", b(p, "podcast"),
                "exploreImagery", obj("xhdpiImageURL", img("playlist", s(p, "id")))), p);
    }

    /** A podcast by its id or its playlistID, or null. */
    private JsonObject podcastOf(String id) {
        return podcasts.values().stream().filter(p -> s(p, "id").equals(id) || s(p, "playlistID").equals(id))
                .findFirst().orElse(null);
    }

    private JsonObject podcast(JsonObject p) {
        String id = s(p, "id");
        JsonObject art = obj("hdpiImageURL", img("podcast", id), "xhdpiImageURL", img("podcast", id));
        String landing = img("podcast-landing", id);
        return ads(obj("_id", oid(id), "titleEnglish", s(p, "en"), "titleSpanish", s(p, "es"),
                "secondaryTitleEnglish", s(p, "sen"), "secondaryTitleSpanish", s(p, "ses"),
                "descriptionEnglish", s(p, "den"), "descriptionSpanish", s(p, "des"), "authors", s(p, "authors"),
                "slug", s(p, "slug"), "hideTitle", false, "isFeatured", b(p, "featured"),
                "hasCompanionAdPreroll", false, "hasCompanionAdMidroll", false, "playlistID", s(p, "playlistID"),
                "isPodcast", true, "exploreImagery", art, "detailViewImagery", art,
                "landing", obj("1xImageURL", landing, "2xImageURL", landing, "3xImageURL", landing)), p);
    }

    /** A podcast episode, with the Track fields too (the playlist player reads episodes as tracks). */
    private JsonObject episode(JsonObject p, JsonObject e, int index) {
        String id = s(e, "id");
        LocalDate date = LocalDate.parse(s(e, "date"));
        int duration = n(e, "dur");
        return obj("id", id, "title", s(e, "en"), "album_title", s(p, "en"), "artist_name", s(p, "authors"),
                "duration", duration, "entity_type", "podcast_episode", "index_position", index, "isrc", "",
                "release_date", s(e, "date"), "track_7digital_explicit", false, "track_7digital_id", "",
                "track_7digital_licensor_id", "", "track_album_id", s(p, "id"), "image", img("episode", id),
                "albumArtUrl", img("episode", id), "is_podcast", true,
                "podcast_episode_title_en", s(e, "en"), "podcast_episode_title_es", s(e, "es"),
                "podcast_episode_description", s(e, "meta", ""), "podcast_meta_description", s(e, "meta", ""),
                "podcast_formatted_date_en", date.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)),
                "podcast_formatted_date_es", date.format(DateTimeFormatter.ofPattern("d 'de' MMMM 'de' yyyy", new Locale("es"))),
                "podcast_formatted_duration", String.format(Locale.US, "%d:%02d", duration / 60, duration % 60),
                "file_url", s(d, "audioBase") + id + ".m4a", "video_url", b(e, "video") ? hls(id) : null);
    }

    private JsonObject track(JsonObject t, boolean podcast) {
        return obj("id", s(t, "id"), "title", s(t, "title"), "artist_name", s(t, "artist"), "album_title", s(t, "album"),
                "duration", n(t, "dur"), "is_podcast", podcast, "albumArtUrl", img("album", s(t, "id")));
    }
    // endregion

    // region - Answers
    private static void send(StandInServer.Exchange x, String type, byte[] body) throws IOException {
        if (body == null) {
            x.json(404, obj("success", false, "message", "Not found"));
        } else {
            x.send(200, type, body);
        }
    }

    private void videoPage(StandInServer.Exchange x) throws IOException {
        int page = Integer.parseInt(x.query.getOrDefault("page", "1"));
        int size = x.query.containsKey("pagesize") ? Integer.parseInt(x.query.get("pagesize")) : n(d, "videoPageSize");
        String show = x.query.get("show");
        JsonObject[] all = videos.values().stream().filter(v -> show == null || show.equals(s(v, "show"))).toArray(JsonObject[]::new);
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.length, page * size); i++) {
            data.add(video(all[i]));
        }
        x.json(200, obj("success", true, "data", data,
                "pagination", obj("total", all.length, "page", page, "count", data.size())));
    }

    /** Each station's hosts: its "today" list in today's slot (the station's time zone), "otherDays" in the others. */
    private JsonObject programming() {
        JsonObject programming = new JsonObject();
        d.getAsJsonObject("programming").entrySet().forEach(entry -> {
            JsonObject p = entry.getValue().getAsJsonObject();
            DayOfWeek today = LocalDate.now(ZoneId.of(s(p, "timezone"))).getDayOfWeek();
            String todayKey = today == DayOfWeek.SATURDAY ? "Saturday" : today == DayOfWeek.SUNDAY ? "Sunday" : WEEK;
            JsonObject times = new JsonObject();
            for (String key : new String[]{WEEK, "Saturday", "Sunday"}) {
                times.add(key, p.get(key.equals(todayKey) ? "today" : "otherDays"));
            }
            programming.add(entry.getKey(), obj("offset", n(p, "offset"), "call_sign", entry.getKey(),
                    "station", s(p, "station"), "timezone", s(p, "timezone"), "times", times));
        });
        return programming;
    }

    private void search(StandInServer.Exchange x) throws IOException {
        String q = x.query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        if (d.getAsJsonArray("searchErrors").contains(new JsonPrimitive(q))) {
            x.json(500, obj("success", false, "message", "Search failed"));
            return;
        }
        JsonArray found = new JsonArray();
        for (String type : new String[]{"videos", "stations", "playlists", "podcasts"}) {
            for (JsonObject item : index(type, type.equals("stations") ? "slug" : "id").values()) {
                String id = s(item, type.equals("stations") ? "slug" : "id");
                String en = s(item, "en", s(item, "title"));
                String es = s(item, "es", en);
                if ((en + "\n" + es).toLowerCase(Locale.ROOT).contains(q)) {
                    found.add(obj("_id", id, "slug", s(item, "slug", id), "type", type, "thumbnail", img(type, id),
                            "title", obj("en", en, "es", es)));
                }
            }
        }
        int page = Integer.parseInt(x.query.getOrDefault("page", "1"));
        int size = Integer.parseInt(x.query.getOrDefault("pagesize", String.valueOf(found.size())));
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(found.size(), page * size); i++) {
            data.add(found.get(i));
        }
        x.json(200, obj("success", true, "data", data, "pagination", obj("total", found.size(), "page", page, "count", data.size())));
    }

    /** A new station for a known playlist or podcast; null (an error answer) for one marked noStation or unknown. */
    private JsonObject createStation(StandInServer.Exchange x) {
        String editorial = s(JsonParser.parseString(x.body).getAsJsonObject(), "editorial_ids");
        JsonObject playlist = playlists.get(editorial);
        if (playlist == null ? podcastOf(editorial) == null : b(playlist, "noStation")) {
            return null;
        }
        String station = "st-" + nextId.incrementAndGet();
        madeStations.put(station, editorial);
        return obj("station_id", station, "editorial_ids", editorial);
    }

    /** The tracks of a station session, or of editorial ids: a podcast's episodes from offset, a playlist's tracks. */
    private JsonArray recEnginePlaylist(StandInServer.Exchange x) {
        String session = x.query.get("station_session_id");
        String editorial = session != null ? sessions.get(session) : x.query.get("editorial_ids");
        JsonObject podcast = editorial == null ? null : podcastOf(editorial);
        JsonObject playlist = editorial == null ? null : playlists.get(editorial);
        JsonArray data = new JsonArray();
        if (podcast != null) {
            JsonArray episodes = podcast.getAsJsonArray("episodes");
            int offset = Integer.parseInt(x.query.getOrDefault("offset", "0"));
            for (int i = offset; i < Math.min(episodes.size(), offset + n(d, "episodePageSize")); i++) {
                data.add(episode(podcast, episodes.get(i).getAsJsonObject(), i));
            }
        } else if (playlist != null) {
            playlist.getAsJsonArray("tracks").forEach(t -> data.add(track(tracks.get(t.getAsString()), b(playlist, "podcast"))));
        }
        return podcast == null && playlist == null ? null : data;
    }

    private void hls(StandInServer.Exchange x, String id, String name) throws IOException {
        Integer length = seconds.get(id);
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
        if (name.equals("master")) {
            m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720\nmedia.m3u8\n");
        } else {
            int segment = n(d, "hlsSegmentSeconds");
            m3u8.append("#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append(segment).append("\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int start = 0; length != null && start < length; start += segment) {
                m3u8.append("#EXTINF:").append(Math.min(segment, length - start)).append(".0,\nseg")
                        .append(start / segment).append(".ts\n");
            }
            m3u8.append("#EXT-X-ENDLIST\n");
        }
        send(x, "application/vnd.apple.mpegurl", length == null ? null : m3u8.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** VAST with the data's duration for a known ad unit; 404 with an Error for any other. */
    private void adTag(StandInServer.Exchange x) throws IOException {
        String unit = x.query.get("iu");
        JsonObject units = d.getAsJsonObject("adUnits");
        if (unit == null || !units.has(unit)) {
            x.send(404, "text/xml", "<VAST version=\"3.0\"><Error>No ad for this ad unit</Error></VAST>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int length = n(units, unit);
        String vast = "<VAST version=\"3.0\"><Ad id=\"" + unit + "\"><InLine><AdSystem>stand-in</AdSystem><AdTitle>Ad " + unit
                + "</AdTitle><Creatives><Creative><Linear><Duration>"
                + String.format(Locale.US, "%02d:%02d:%02d", length / 3600, length / 60 % 60, length % 60)
                + "</Duration><MediaFiles><MediaFile type=\"video/mp4\">" + s(d, "adMediaBase") + unit
                + ".mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        x.send(200, "text/xml", vast.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Endless, paced at RATE bytes a second. With Icy-MetaData: 1, a metadata block after every RATE
     * bytes; its StreamTitle is the station's songs in turn, each for icyTitleSeconds.
     */
    private void radioStream(StandInServer.Exchange x, JsonObject station) throws IOException {
        boolean metadata = "1".equals(x.headers.get("icy-metadata"));
        OutputStream out = x.out;
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nConnection: close\r\nicy-name: " + s(station, "title")
                + "\r\n" + (metadata ? "icy-metaint: " + RATE + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.UTF_8));
        JsonArray songs = station.getAsJsonArray("songs");
        byte[] audio = new byte[RATE];
        for (int second = 0; ; second++) {
            // Each pass writes RATE zero bytes, so the stream is silence rather than MP3 frames.
            // Because icy-metaint is also RATE, each metadata block falls right after one such
            // write, where an ICY client expects it.
            out.write(audio);
            if (metadata) {
                String title = songs.get(second / n(d, "icyTitleSeconds") % songs.size()).getAsString();
                byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                int blocks = (text.length + 15) / 16;
                out.write(blocks);
                out.write(Arrays.copyOf(text, blocks * 16));
            }
            out.flush();
            try {
                // Real time: under Robolectric System.currentTimeMillis() may read the paused looper clock.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A small PNG of one colour, made here. */
    private static byte[] png(JsonArray rgb) {
        int width = 16;
        int height = 9;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try {
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    deflater.write(0);
                    for (int i = 0; i < width * 3; i++) {
                        deflater.write(rgb.get(i % 3).getAsInt());
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0});
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
    // endregion
}
