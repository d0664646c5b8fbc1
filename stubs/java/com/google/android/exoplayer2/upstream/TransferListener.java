// Stand-in for ExoPlayer's TransferListener: nothing is told of transfers here.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
