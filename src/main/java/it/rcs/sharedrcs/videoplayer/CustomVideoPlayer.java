/*
 * Plays the video at the URL given in the intent, with an optional title, and closes on the close
 * button or when the URL is missing or empty.
 */
package it.rcs.sharedrcs.videoplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import it.rcs.sharedrcs.R;

import java.io.IOException;

public class CustomVideoPlayer extends Activity {

    public static final String URL_VIDEO = "URL_VIDEO";
    public static final String TITLE_VIDEO = "TITLE_VIDEO";

    private FullscreenVideoLayout videoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        findViewById(R.id.close_player).setOnClickListener(view -> finish());

        videoLayout = findViewById(R.id.videoview);
        videoLayout.setActivity(this);
        videoLayout.setShouldAutoplay(true);

        String videoURL = getIntent().getStringExtra(URL_VIDEO);

        // A null or empty URL ends the activity before anything is loaded.
        if(videoURL != null && !videoURL.isEmpty()) {
            videoLayout.setVideoTitle(getIntent().getStringExtra(TITLE_VIDEO));
            loadVideo(videoURL);
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs for configuration changes the activity handles itself, and lets the layout
        // recompute its size.
        videoLayout.resize();
    }

    public void loadVideo(String videoURL) {

        Uri videoUri = Uri.parse(videoURL);

        try{
            videoLayout.setVideoURI(videoUri);
        } catch (IOException e){
            e.printStackTrace();
        }
    }
}
