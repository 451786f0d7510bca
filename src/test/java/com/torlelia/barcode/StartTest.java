package com.torlelia.barcode;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens the tutorial on a first start and the capture screen on the next. */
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
}
