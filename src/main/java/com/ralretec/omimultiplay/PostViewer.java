/*
 * Shows the page at the address passed in the ipath extra in a zoomable WebView. A progress bar
 * follows the load and hides once it reaches 100 percent.
 */
package com.ralretec.omimultiplay;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class PostViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_viewer);

        final String path = getIntent().getStringExtra("ipath");

        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading");
        pd.show();

        WebView wv = findViewById(R.id.post_view);
        WebSettings ws = wv.getSettings();
        ws.setDisplayZoomControls(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);

        final ProgressBar pb = findViewById(R.id.progress);
        wv.loadUrl(path);
        wv.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb.setProgress(newProgress);
                if(newProgress == 100) pb.setVisibility(View.GONE);
                else pb.setVisibility(View.VISIBLE);
            }
        });
        // loadUrl returns before the page has loaded, so this dialog closes almost immediately.
        // The ProgressBar driven by onProgressChanged is what tracks the actual load.
        pd.dismiss();
    }
}
