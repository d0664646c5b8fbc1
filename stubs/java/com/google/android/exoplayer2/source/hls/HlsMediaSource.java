// Stand-in for ExoPlayer's HlsMediaSource: reads the playlist (a master one's first variant); duration = sum of #EXTINF.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsMediaSource implements MediaSource {

    private static final Pattern VARIANT = Pattern.compile("#EXT-X-STREAM-INF[^\\n]*\\n\\s*([^#\\s][^\\r\\n]*)");
    private static final Pattern EXTINF = Pattern.compile("#EXTINF:\\s*([0-9.]+)");

    private final DataSource.Factory dataSourceFactory;
    private final Uri uri;

    private HlsMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public DataSource createDataSource() {
        return dataSourceFactory.createDataSource();
    }

    @Override
    public long load(DataSource source) throws IOException {
        // Only playlists are fetched here, never segments, and #EXT-X-ENDLIST is not checked, so a
        // live playlist gets a finite length, unlike in ExoPlayer.
        String playlist = DataSource.readText(source, uri);
        Matcher variant = VARIANT.matcher(playlist);
        if (variant.find()) {
            String variantUri = URI.create(uri.toString()).resolve(variant.group(1).trim()).toString();
            playlist = DataSource.readText(source, Uri.parse(variantUri));
        }
        double seconds = 0;
        for (Matcher segment = EXTINF.matcher(playlist); segment.find(); ) {
            seconds += Double.parseDouble(segment.group(1));
        }
        return Math.round(seconds * 1000);
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }
}
