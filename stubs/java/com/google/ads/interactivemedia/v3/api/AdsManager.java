// Stand-in for the IMA SDK's AdsManager: sends the ad's events to the app's listeners.
package com.google.ads.interactivemedia.v3.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager {

    private final List<AdEvent.AdEventListener> listeners = new CopyOnWriteArrayList<>();

    AdsManager() {
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        listeners.add(listener);
    }

    void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : listeners) {
            listener.onAdEvent(event);
        }
    }
}
