// Stand-in for ExoPlayer's DataSource: the open/read/close path every media source and the ICY source share.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Opens {@code uri}; returns its length in bytes, or -1 when the answer has none. */
    long open(Uri uri) throws IOException;

    /** Reads up to {@code length} bytes; -1 at the end or when nothing is open. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    /** Closes what is open; may be called from another thread to stop a read. */
    void close();

    /** The whole answer at {@code uri} as UTF-8 text; {@code source} is closed again. */
    static String readText(DataSource source, Uri uri) throws IOException {
        try {
            source.open(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = source.read(buffer, 0, buffer.length)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            source.close();
        }
    }
}
