/*
 * Starts GameMenu and finishes at once, so this screen never stays on the back stack and back from
 * the home screen does not return here.
 */
package com.ralretec.omimultiplay;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher. It opens the home screen and closes itself, so a failed sign-in that comes back
 * here lands on the home screen again.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, GameMenu.class));
        finish();
    }
}
