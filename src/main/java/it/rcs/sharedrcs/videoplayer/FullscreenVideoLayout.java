/*
 * Stacks a VideoView, centred in a black frame, under white title text at the top. The owner calls
 * setActivity to attach playback controls. setShouldAutoplay must come before setVideoURI for
 * playback to begin by itself, and resize follows a size change.
 */
package it.rcs.sharedrcs.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;

/**
 * The video player's view: a centred video with playback controls and its title on top.
 */
public class FullscreenVideoLayout extends FrameLayout {

    private final VideoView videoView;
    private final TextView titleView;
    private boolean shouldAutoplay;

    public FullscreenVideoLayout(Context context) {
        this(context, null);
    }

    public FullscreenVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        // Added first, so the title, added later, is drawn above the video.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * The controls are anchored to this whole layout, so they appear over the player rather than
     * the video alone.
     */
    public void setActivity(Activity activity) {
        MediaController controller = new MediaController(activity);
        controller.setAnchorView(this);
        videoView.setMediaController(controller);
    }

    public void setShouldAutoplay(boolean shouldAutoplay) {
        this.shouldAutoplay = shouldAutoplay;
    }

    public void setVideoTitle(String title) {
        titleView.setText(title);
    }

    public void setVideoURI(Uri uri) throws IOException {
        // A null uri is reported as an IOException for the caller to handle.
        if (uri == null) throw new IOException("No video");
        videoView.setVideoURI(uri);
        // The flag is read here, so setShouldAutoplay has no effect if called after this.
        if (shouldAutoplay) {
            videoView.setOnPreparedListener(mediaPlayer -> videoView.start());
        }
    }

    /** Lays the video out again for the new screen size. */
    public void resize() {
        // Both views are measured again, since the video's wrap-content height depends on the new
        // width.
        videoView.requestLayout();
        requestLayout();
    }
}
