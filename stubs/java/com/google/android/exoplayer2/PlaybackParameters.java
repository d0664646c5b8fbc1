// Stand-in for ExoPlayer's PlaybackParameters: only named by Player.EventListener, never filled.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
