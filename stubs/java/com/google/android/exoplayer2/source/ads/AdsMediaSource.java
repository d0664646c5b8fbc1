// Stand-in for ExoPlayer's AdsMediaSource: its ads loader plays the preroll, then the content loads.
package com.google.android.exoplayer2.source.ads;

import android.os.Handler;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class AdsMediaSource implements MediaSource {

    public interface EventListener {
    }

    private final MediaSource contentMediaSource;
    private final ImaAdsLoader adsLoader;

    public AdsMediaSource(MediaSource contentMediaSource, DataSource.Factory dataSourceFactory,
                          ImaAdsLoader adsLoader, ViewGroup adUiViewGroup) {
        this(contentMediaSource, dataSourceFactory, adsLoader, adUiViewGroup, null, null);
    }

    /**
     * Unlike ExoPlayer's, this ignores the data source factory, ad UI group, event handler and
     * listener, so no ad UI is shown and no ad load error reaches that listener.
     */
    public AdsMediaSource(MediaSource contentMediaSource, DataSource.Factory dataSourceFactory,
                          ImaAdsLoader adsLoader, ViewGroup adUiViewGroup, Handler eventHandler,
                          EventListener eventListener) {
        this.contentMediaSource = contentMediaSource;
        this.adsLoader = adsLoader;
    }

    @Override
    public DataSource createDataSource() {
        return contentMediaSource.createDataSource();
    }

    @Override
    public long load(DataSource source) throws IOException {
        return contentMediaSource.load(source);
    }

    @Override
    public void beforeContent(Handler main, Runnable content) {
        adsLoader.playAd(main, content);
    }
}
