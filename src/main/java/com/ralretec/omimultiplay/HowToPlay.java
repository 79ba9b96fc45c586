/*
 * Shows the fixed help text from the how_to_play_text string resource under a "How to play" title;
 * nothing is read from the server or the statics.
 */
package com.ralretec.omimultiplay;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Help text on how the app's screens are used.
 */
public class HowToPlay extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_play);
        getSupportActionBar().setTitle("How to play");

        ((TextView) findViewById(R.id.how_to_play_text)).setText(R.string.how_to_play_text);
    }
}
