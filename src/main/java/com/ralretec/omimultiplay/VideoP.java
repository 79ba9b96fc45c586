/*
 * Loads the URL from the path extra into the layout's FullScreenVideo view and starts playback at
 * once, with the action bar hidden.
 */
package com.ralretec.omimultiplay;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video URL in the "path" extra full screen.
 */
public class VideoP extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_p);
        getSupportActionBar().hide();

        FullScreenVideo video = findViewById(R.id.video_view);
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("path")));
        // Playback starts without waiting for the view to report that it is prepared.
        video.start();
    }
}
