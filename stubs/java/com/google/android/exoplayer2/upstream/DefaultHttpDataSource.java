// Stand-in for ExoPlayer's DefaultHttpDataSource: an http(s) GET over HttpURLConnection (the JVM's proxy settings apply).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultHttpDataSource implements DataSource {

    private final Map<String, String> requestProperties = new LinkedHashMap<>();
    private volatile HttpURLConnection connection;
    private volatile InputStream input;

    public DefaultHttpDataSource(String userAgent) {
        if (userAgent != null) {
            setRequestProperty("User-Agent", userAgent);
        }
    }

    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    @Override
    public long open(Uri uri) throws IOException {
        close();
        // No connect or read timeout is set, so HttpURLConnection may wait without limit, unlike
        // ExoPlayer's default timeouts; a non-2xx answer gives a plain IOException, not
        // InvalidResponseCodeException.
        HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection = c;
        for (Map.Entry<String, String> property : requestProperties.entrySet()) {
            c.setRequestProperty(property.getKey(), property.getValue());
        }
        int code = c.getResponseCode();
        if (code / 100 != 2) {
            close();
            throw new IOException("HTTP " + code + " for " + uri);
        }
        input = c.getInputStream();
        opened(c);
        return c.getContentLengthLong();
    }

    /** Called on the loading thread once {@code c} answered 2xx, before its length is returned. */
    protected void opened(HttpURLConnection c) {
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        InputStream in = input;
        return in == null ? -1 : in.read(buffer, offset, length);
    }

    @Override
    public void close() {
        HttpURLConnection c = connection;
        connection = null;
        input = null;
        if (c != null) {
            c.disconnect();
        }
    }
}
