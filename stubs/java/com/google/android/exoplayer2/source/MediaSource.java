// Stand-in for ExoPlayer's MediaSource: what the player stand-in loads, on its loading thread, for one prepare.
package com.google.android.exoplayer2.source;

import android.os.Handler;

import java.io.IOException;

import com.google.android.exoplayer2.upstream.DataSource;

public interface MediaSource {

    /** A fresh data source for one load of this media. */
    DataSource createDataSource();

    /** On the loading thread: opens the media with {@code source}; returns its duration in ms, -1 when it has no end. */
    long load(DataSource source) throws IOException;

    /** On the main thread, before the load: runs {@code content} (on {@code main}) when the content may load. */
    default void beforeContent(Handler main, Runnable content) {
        content.run();
    }
}
