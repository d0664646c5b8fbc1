// Stand-in for ExoPlayer's DefaultTrackSelector: nothing is decoded, so there are no tracks to choose.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
