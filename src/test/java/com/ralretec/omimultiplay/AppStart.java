/*
 * Runs as a JUnit test so that the app starts under Robolectric with native graphics on a 411 by
 * 891 dp screen. It resets the host, starts the app from MainActivity, prints the home screen's
 * visible texts and then those of each open dialog, and draws the home window into a PNG. Nothing
 * is asserted, so it fails only if a step throws.
 */
package com.ralretec.omimultiplay;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs the app from its launcher as a phone would, prints what the home
 * screen and its dialogs show, and writes a screenshot to target/home-screen.png. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Test
    public void run() throws Exception {
        AppHost.reset();
        GameMenu home = AppHost.start();
        View screen = home.getWindow().getDecorView();
        System.out.println("== Home screen (" + home.getClass().getSimpleName() + ")");
        for (String t : AppHost.texts(screen)) {
            System.out.println("  " + t);
        }
        for (Dialog d : AppHost.openDialogs()) {
            System.out.println("== Dialog");
            for (String t : AppHost.texts(d.getWindow().getDecorView())) {
                System.out.println("  " + t);
            }
        }
        // The bitmap takes the decor view's laid-out size; a view not yet measured would give
        // zero, and createBitmap throws on a zero size.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Only the activity's own window is drawn, so the dialogs printed above do not appear in
        // the image.
        screen.draw(new Canvas(shot));
        File out = new File("target/home-screen.png");
        // Creates target if it is absent; the path is relative to the test run's working
        // directory.
        out.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("== Screenshot: " + out.getAbsolutePath());
    }
}
