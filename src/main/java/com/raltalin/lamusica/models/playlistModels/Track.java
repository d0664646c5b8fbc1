/*
 * Track record holding an id, display text, album art and stream URLs, and a podcast flag. Only
 * the two URLs have setters, so they can be replaced after creation while the other fields cannot.
 * Unlike the other models, it is not Serializable.
 */
package com.raltalin.lamusica.models.playlistModels;

public class Track {
    private String albumArtUrl;
    private String id;
    private String artist_name;
    private String title;
    private String album_title;
    private String streamUrl;
    private boolean is_podcast;

    public String getTrackId() {
        return id;
    }

    public String getAlbumArtUrl() {
        return albumArtUrl;
    }

    public String getArtistName() {
        return artist_name;
    }

    public String getTitle(){
        return title;
    }

    public String getAlbumTitle() {
        return album_title;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public boolean checkIfPodcast() {
        return is_podcast;
    }

    public void setStreamUrl(String newUrl) {
        streamUrl = newUrl;
    }

    public void setAlbumArtUrl(String newUrl) {
        albumArtUrl = newUrl;
    }
}
