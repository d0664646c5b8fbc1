// Stand-in for ExoPlayer's ExtractorMediaSource: a file or endless stream, timed at a nominal 16000 bytes per second.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {

    private static final long BYTES_PER_SECOND = 16000;

    private final DataSource.Factory dataSourceFactory;
    private final Uri uri;

    private ExtractorMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public DataSource createDataSource() {
        return dataSourceFactory.createDataSource();
    }

    @Override
    public long load(DataSource source) throws IOException {
        long length = source.open(uri);
        // ExoPlayer takes the duration from the parsed media; here 160000 bytes give 10000 ms in
        // any format, and an answer without a length has no end.
        return length < 0 ? -1 : length * 1000 / BYTES_PER_SECOND;
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(dataSourceFactory, uri);
        }
    }
}
