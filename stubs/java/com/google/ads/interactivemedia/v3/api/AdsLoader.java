// Stand-in for the IMA SDK's AdsLoader: hands the loaded ad (or the ad error) to the app's listeners on the main thread.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    /** Stand-in hook: an AdsManager to the loaded listeners, its ad starts, and after {@code durationMs} on {@code main} it completes and {@code done} runs. */
    public void adsLoaded(Handler main, long durationMs, Runnable done) {
        AdsManager adsManager = new AdsManager();
        for (AdsLoadedListener listener : loadedListeners) {
            listener.onAdsManagerLoaded(new AdsManagerLoadedEvent(adsManager));
        }
        adsManager.fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        adsManager.fire(AdEvent.AdEventType.STARTED);
        main.postDelayed(() -> {
            adsManager.fire(AdEvent.AdEventType.COMPLETED);
            done.run();
        }, durationMs);
    }

    /** Stand-in hook: an AdErrorEvent with {@code message} to the error listeners. */
    public void adError(String message) {
        AdErrorEvent event = new AdErrorEvent(new AdError(message));
        for (AdErrorEvent.AdErrorListener listener : errorListeners) {
            listener.onAdError(event);
        }
    }
}
