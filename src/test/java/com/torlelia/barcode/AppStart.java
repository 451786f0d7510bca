/*
 * Asserts nothing. Both launches run within one test, so the second start sees whatever state the
 * first one stored. show writes each screen through AppLauncher.savePng and lists it with
 * AppLauncher.visibleTexts.
 */
package com.torlelia.barcode;

import android.app.Activity;

import com.torlelia.barcode.server.ReplacementServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app under Robolectric, a first start and the next one, and prints the activity that shows with its visible
 * texts; target/start/ gets a PNG of each screen. The app's server calls go to the replacement server in stubs/. Run with `mvn -B test -Dtest=AppStart` (the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the first launch, so the app's first calls are answered.
        ReplacementServer.start();
        show("first start", AppLauncher.launch(), new File("target/start/first-start.png"));
        show("next start", AppLauncher.launch(), new File("target/start/next-start.png"));
    }

    private static void show(String title, Activity activity, File png) throws Exception {
        AppLauncher.savePng(activity, png);
        System.out.println("== " + title + ": " + activity.getClass().getName() + " (" + png + ")");
        for (String text : AppLauncher.visibleTexts(activity)) {
            System.out.println("   " + text);
        }
    }
}
