package com.torlelia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens the tutorial on a first start and the capture screen on the next; the tutorial hands over to capture. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshInstall() throws Exception {
        FreshInstall.reset();
    }

    @Test
    public void firstStartShowsTheTutorialAndTheNextOneTheCaptureScreen() throws Exception {
        assertEquals(TutorialActivity.class, AppLauncher.launch().getClass());
        assertEquals(CaptureActivity.class, AppLauncher.launch().getClass());
    }

    @Test
    public void theTutorialHandsTheSplashScreensRequestOnToCapture() throws Exception {
        Activity tutorial = AppLauncher.launch();
        tutorial.findViewById(R.id.tutorial_skip).performClick();
        assertTrue(tutorial.isFinishing());
        Intent capture = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // The splash screen ends the app when it hears back, so it must hear from capture and not from the tutorial.
        assertTrue((capture.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    }
}
