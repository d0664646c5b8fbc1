// Stand-in for the ICY extension's IcyHttpDataSourceFactory: an http data source asking for ICY metadata,
// stripping its blocks out of the audio bytes and handing headers and StreamTitle to the listeners (main thread).
package saschpe.exoplayer2.ext.icy;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IcyHttpDataSourceFactory implements DataSource.Factory {

    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);

    public interface IcyHeadersListener {
        void onIcyHeaders(IcyHeaders icyHeaders);
    }

    public interface IcyMetadataListener {
        void onIcyMetaData(IcyMetadata icyMetadata);
    }

    public static final class IcyHeaders {
        private final Map<String, List<String>> headers;

        IcyHeaders(Map<String, List<String>> headers) {
            this.headers = headers;
        }

        public Map<String, List<String>> getHeaders() {
            return headers;
        }
    }

    public static final class IcyMetadata {
        private final String streamTitle;

        IcyMetadata(String streamTitle) {
            this.streamTitle = streamTitle;
        }

        public String getStreamTitle() {
            return streamTitle;
        }
    }

    public static final class Builder {
        private final String userAgent;
        private IcyHeadersListener headersListener;
        private IcyMetadataListener metadataListener;

        public Builder(String userAgent) {
            this.userAgent = userAgent;
        }

        public Builder setIcyHeadersListener(IcyHeadersListener listener) {
            headersListener = listener;
            return this;
        }

        public Builder setIcyMetadataChangeListener(IcyMetadataListener listener) {
            metadataListener = listener;
            return this;
        }

        public IcyHttpDataSourceFactory build() {
            return new IcyHttpDataSourceFactory(this);
        }
    }

    private final Builder builder;
    private final Handler main = new Handler(Looper.getMainLooper());

    private IcyHttpDataSourceFactory(Builder builder) {
        this.builder = builder;
    }

    @Override
    public DataSource createDataSource() {
        return new IcyHttpDataSource();
    }

    /** Reads icy-metaint audio bytes, then one block: a length byte N and N*16 bytes of metadata. */
    private final class IcyHttpDataSource extends DefaultHttpDataSource {

        private int metaInt;
        private int audioLeft;

        IcyHttpDataSource() {
            super(builder.userAgent);
            setRequestProperty("Icy-MetaData", "1");
        }

        @Override
        protected void opened(HttpURLConnection c) {
            metaInt = audioLeft = c.getHeaderFieldInt("icy-metaint", 0);
            IcyHeadersListener listener = builder.headersListener;
            if (listener != null) {
                IcyHeaders headers = new IcyHeaders(c.getHeaderFields());
                main.post(() -> listener.onIcyHeaders(headers));
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (metaInt <= 0) {
                return super.read(buffer, offset, length);
            }
            if (audioLeft == 0) {
                if (!readMetadata()) {
                    return -1;
                }
                audioLeft = metaInt;
            }
            int n = super.read(buffer, offset, Math.min(length, audioLeft));
            if (n > 0) {
                audioLeft -= n;
            }
            return n;
        }

        private boolean readMetadata() throws IOException {
            byte[] size = new byte[1];
            if (!readFully(size)) {
                return false;
            }
            byte[] block = new byte[(size[0] & 0xff) * 16];
            if (!readFully(block)) {
                return false;
            }
            Matcher title = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
            IcyMetadataListener listener = builder.metadataListener;
            if (title.find() && listener != null) {
                IcyMetadata metadata = new IcyMetadata(title.group(1));
                main.post(() -> listener.onIcyMetaData(metadata));
            }
            return true;
        }

        private boolean readFully(byte[] bytes) throws IOException {
            for (int done = 0, n; done < bytes.length; done += n) {
                if ((n = super.read(bytes, done, bytes.length - done)) == -1) {
                    return false;
                }
            }
            return true;
        }
    }
}
