// Stand-in for ExoPlayer's IMA extension ImaAdsLoader: fetches the ad tag (VAST) and plays its preroll on the main looper's clock.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ImaAdsLoader {

    private static final Pattern DURATION = Pattern.compile("<Duration>\\s*(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)\\s*</Duration>");

    private final Uri adTagUri;
    private final AdsLoader adsLoader = new AdsLoader();
    private volatile boolean released;

    public ImaAdsLoader(Context context, Uri adTagUri) {
        this.adTagUri = adTagUri;
    }

    public AdsLoader getAdsLoader() {
        return adsLoader;
    }

    public void release() {
        released = true;
    }

    /** Called by AdsMediaSource on the main thread: requests the ad tag off it, then plays the ad or reports the error, then runs {@code content}. */
    public void playAd(Handler main, Runnable content) {
        Thread request = new Thread(() -> {
            Runnable outcome;
            try {
                long ms = adDurationMs();
                outcome = () -> adsLoader.adsLoaded(main, ms, content);
            } catch (IOException e) {
                outcome = () -> {
                    adsLoader.adError(e.getMessage());
                    content.run();
                };
            }
            Runnable result = outcome;
            main.post(() -> {
                if (!released) {
                    result.run();
                }
            });
        }, "ad-request");
        request.setDaemon(true);
        request.start();
    }

    private long adDurationMs() throws IOException {
        Matcher duration = DURATION.matcher(DataSource.readText(new DefaultHttpDataSource(null), adTagUri));
        if (!duration.find()) {
            throw new IOException("No ad <Duration> in the answer from " + adTagUri);
        }
        double seconds = Integer.parseInt(duration.group(1)) * 3600 + Integer.parseInt(duration.group(2)) * 60
                + Double.parseDouble(duration.group(3));
        return Math.round(seconds * 1000);
    }
}
