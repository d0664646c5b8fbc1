// Stand-in for ExoPlayer's SimpleExoPlayer: decodes nothing; loads the media for real on a loading thread,
// reports states and errors on the main thread and plays on the main looper's clock (SystemClock.uptimeMillis).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable end = this::end;
    private boolean playWhenReady;
    private boolean ticking;
    private int state = STATE_IDLE;
    private long durationMs = TIME_UNSET;
    private long positionMs;
    private long tickingSince;
    private Loading loading;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        stop();
        positionMs = 0;
        durationMs = TIME_UNSET;
        Loading l = loading = new Loading(mediaSource);
        setState(STATE_BUFFERING);
        mediaSource.beforeContent(main, () -> {
            if (loading == l) {
                l.start();
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            if (playWhenReady) {
                tick();
            } else {
                pause();
            }
            setState(state);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        long position = ticking ? positionMs + SystemClock.uptimeMillis() - tickingSince : positionMs;
        return durationMs < 0 ? position : Math.min(position, durationMs);
    }

    public void release() {
        stop();
        main.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
    }

    private void stop() {
        pause();
        if (loading != null) {
            loading.cancel();
            loading = null;
        }
    }

    /** Starts the clock when ready and asked to play; the end is one postDelayed on the main looper. */
    private void tick() {
        if (!ticking && playWhenReady && state == STATE_READY) {
            ticking = true;
            tickingSince = SystemClock.uptimeMillis();
            if (durationMs >= 0) {
                main.postDelayed(end, Math.max(0, durationMs - positionMs));
            }
        }
    }

    private void pause() {
        if (ticking) {
            positionMs = getCurrentPosition();
            ticking = false;
            main.removeCallbacks(end);
        }
    }

    private void end() {
        pause();
        positionMs = durationMs;
        setState(STATE_ENDED);
    }

    private void setState(int state) {
        this.state = state;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /**
     * READY is reported as soon as the media opens and its duration is known, not once data is
     * buffered as in ExoPlayer; a stale Loading from an earlier prepare is ignored.
     */
    private void loaded(Loading l, long ms) {
        if (l == loading) {
            durationMs = ms < 0 ? TIME_UNSET : ms;
            setState(STATE_READY);
            tick();
        }
    }

    private void failed(Loading l, IOException e) {
        if (l == loading) {
            stop();
            // This exception only wraps the IOException and carries no error type, unlike
            // ExoPlayer's, which marks a load failure as a source error.
            ExoPlaybackException error = new ExoPlaybackException(e);
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
            setState(STATE_IDLE);
        }
    }

    /** One load: opens the media, posts its duration, then reads it to its end (a stream: until cancelled). */
    private final class Loading extends Thread {

        private final MediaSource mediaSource;
        private final DataSource dataSource;
        private volatile boolean cancelled;

        Loading(MediaSource mediaSource) {
            super("player-loading");
            setDaemon(true);
            this.mediaSource = mediaSource;
            dataSource = mediaSource.createDataSource();
        }

        @Override
        public void run() {
            try {
                long ms = mediaSource.load(dataSource);
                main.post(() -> loaded(this, ms));
                // Bytes are pulled as fast as the source gives them, with no buffer limit and no
                // link to the playback clock, whereas ExoPlayer's load control stops loading once
                // its buffer is full.
                byte[] buffer = new byte[8192];
                while (!cancelled && dataSource.read(buffer, 0, buffer.length) != -1) {
                    // Nothing is decoded: the bytes are only pulled through the data source.
                }
            } catch (IOException e) {
                if (!cancelled) {
                    main.post(() -> failed(this, e));
                }
            } finally {
                dataSource.close();
            }
        }

        void cancel() {
            cancelled = true;
            dataSource.close();
        }
    }
}
