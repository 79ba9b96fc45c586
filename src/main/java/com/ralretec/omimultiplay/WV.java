/*
 * Loads the url extra into the layout's WebView, with the action bar hidden; no WebView settings
 * are changed here.
 */
package com.ralretec.omimultiplay;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page in the "url" extra.
 */
public class WV extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wv);
        getSupportActionBar().hide();

        ((WebView) findViewById(R.id.web_view)).loadUrl(getIntent().getStringExtra("url"));
    }
}
