// Stand-in for ExoPlayer's AdaptiveTrackSelection: nothing is decoded, so there are no tracks to choose.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
