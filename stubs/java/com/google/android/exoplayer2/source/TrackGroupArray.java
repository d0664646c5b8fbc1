// Stand-in for ExoPlayer's TrackGroupArray: only named by Player.EventListener, never filled.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
