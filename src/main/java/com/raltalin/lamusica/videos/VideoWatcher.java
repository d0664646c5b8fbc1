/*
 * Process-wide singleton holding, in memory only, the IDs of videos counted as watched;
 * VideoPlayerActivity adds IDs and checks them to skip those videos.
 */
package com.raltalin.lamusica.videos;

import java.util.ArrayList;

public class VideoWatcher {

    private static final VideoWatcher ourInstance = new VideoWatcher();

    public static VideoWatcher getInstance() {
        return ourInstance;
    }

    private VideoWatcher() {
    }

    private ArrayList<String> watchedVideos = new ArrayList<>();

    public void addVideo(String id) {
        watchedVideos.add(id);
    }

    public boolean checkForVideo(String id) {
        return watchedVideos.contains(id);
    }
}
