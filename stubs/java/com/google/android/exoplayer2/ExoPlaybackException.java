// Stand-in for ExoPlayer's ExoPlaybackException: wraps the failure that stopped a load.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
