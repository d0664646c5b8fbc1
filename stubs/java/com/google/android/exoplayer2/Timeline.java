// Stand-in for ExoPlayer's Timeline: only named by Player.EventListener, never filled.
package com.google.android.exoplayer2;

public final class Timeline {
}
