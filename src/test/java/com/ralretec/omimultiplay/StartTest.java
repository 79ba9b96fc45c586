/*
 * Checks that a launch on a reset host shows the home screen GameMenu with the first-run Register
 * alert among its open dialogs.
 */
package com.ralretec.omimultiplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppHost.reset();
    }

    @Test
    public void launcherLeadsToHomeScreenWithRegisterDialog() {
        GameMenu home = AppHost.start();
        assertTrue(home.getWindow().getDecorView().isShown());
        boolean register = false;
        for (android.app.Dialog d : AppHost.openDialogs()) {
            // Only platform AlertDialogs match, by title through their shadow; an androidx
            // AlertDialog is not an android.app.AlertDialog, so it would be passed over.
            if (d instanceof AlertDialog && "Register".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                register = true;
            }
        }
        assertTrue("the first-run Register dialog shows", register);
    }
}
