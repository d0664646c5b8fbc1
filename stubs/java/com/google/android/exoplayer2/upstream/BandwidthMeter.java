// Stand-in for ExoPlayer's BandwidthMeter: nothing measures here.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
