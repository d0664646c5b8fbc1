// Stand-in for ExoPlayer's PlayerView: a frame holding a blank video surface and the ad overlay; it renders nothing.
// Of the controller it keeps only the media play/pause key, which flips the player's playWhenReady.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {

    private final View videoSurfaceView;
    private final FrameLayout overlayFrameLayout;
    private Player player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoSurfaceView = new View(context);
        overlayFrameLayout = new FrameLayout(context);
        addView(videoSurfaceView);
        addView(overlayFrameLayout);
    }

    public View getVideoSurfaceView() {
        return videoSurfaceView;
    }

    public FrameLayout getOverlayFrameLayout() {
        return overlayFrameLayout;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && player != null) {
            player.setPlayWhenReady(!player.getPlayWhenReady());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setShowBuffering(boolean showBuffering) {
    }
}
