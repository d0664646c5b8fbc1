// Stand-in for the IMA SDK's AdEvent: the ad events the app handles.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {

    public enum AdEventType { CONTENT_PAUSE_REQUESTED, STARTED, COMPLETED }

    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    private final AdEventType type;

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }
}
