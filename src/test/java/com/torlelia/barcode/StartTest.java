/*
 * Checks what the launcher opens on a clean install and how the tutorial behaves. Each test resets
 * the install first, so the first AppLauncher.launch in a test counts as a first start. swipeTo
 * and shown let the tutorial tests change pages and read which background and skip button are
 * visible once the fade has run. The other tests tap the tutorial's buttons and read the next
 * intent recorded by its shadow, because Robolectric does not start it.
 */
package com.torlelia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ProfileData;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher opens the tutorial on a first start and the capture screen on the next; the tutorial hands over to capture. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshInstall() throws Exception {
        FreshInstall.reset();
    }

    @Test
    public void firstStartShowsTheTutorialAndTheNextOneTheCaptureScreen() throws Exception {
        // The order matters: the first launch counts as the first start and the second does not.
        assertEquals(TutorialActivity.class, AppLauncher.launch().getClass());
        assertEquals(CaptureActivity.class, AppLauncher.launch().getClass());
    }

    @Test
    public void theTutorialHandsTheSplashScreensRequestOnToCapture() throws Exception {
        Activity tutorial = AppLauncher.launch();
        tutorial.findViewById(R.id.tutorial_skip).performClick();
        // Skip finishes the tutorial as it starts the capture screen.
        assertTrue(tutorial.isFinishing());
        Intent capture = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // The splash screen ends the app when it hears back, so it must hear from capture and not from the tutorial.
        assertTrue((capture.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    }

    /** Moves the tutorial to the page and lets the background's fade run. */
    private static void swipeTo(TutorialActivity tutorial, int page) {
        ((ViewPager) tutorial.findViewById(R.id.tutorial_pager)).setCurrentItem(page);
        // An 8 by 8 bitmap is enough, because the drawing only has to happen and none of its
        // pixels are read.
        Canvas screen = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // 20 steps of 50 ms move the clock 1 second, with a draw after each step so the fade has
        // frames to run in.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            tutorial.getWindow().getDecorView().draw(screen);
        }
    }

    /** Which of the plain background (p), the blurred one (b) and the skip button (s) show. */
    private static String shown(TutorialActivity tutorial) {
        // Only VISIBLE counts, so INVISIBLE and GONE both leave the letter out. The letters always
        // come in the order p, b, s.
        return (tutorial.findViewById(R.id.tutorial_background).getVisibility() == View.VISIBLE ? "p" : "")
                + (tutorial.findViewById(R.id.tutorial_background_blured).getVisibility() == View.VISIBLE ? "b" : "")
                + (tutorial.findViewById(R.id.tutorial_skip).getVisibility() == View.VISIBLE ? "s" : "");
    }

    @Test
    public void theTutorialHasSixPagesOverABackgroundThatBlursAfterTheFirstAndEndsWithTheSignInChoices() throws Exception {
        TutorialActivity tutorial = (TutorialActivity) AppLauncher.launch();
        // Six pages, which setCurrentItem numbers 0 to 5.
        assertEquals(6, ((ViewPager) tutorial.findViewById(R.id.tutorial_pager)).getAdapter().getCount());
        assertEquals("ps", shown(tutorial));
        assertTrue(AppLauncher.visibleTexts(tutorial).contains("Scan codes"));
        swipeTo(tutorial, 1);
        // Leaving page 0 swaps the plain background for the blurred one, and going back restores
        // the plain one.
        assertEquals("bs", shown(tutorial));
        assertTrue(AppLauncher.visibleTexts(tutorial).contains("History"));
        swipeTo(tutorial, 0);
        assertEquals("ps", shown(tutorial));
        swipeTo(tutorial, 5);
        // The last page hides the skip button, which leaves only the blurred background.
        assertEquals("b", shown(tutorial));
        assertEquals("[Sign in to keep your codes and coupons, Sign in with your account, Sign in with Facebook, Sign in with Google, Later, Create account]",
                AppLauncher.visibleTexts(tutorial).toString());

        tutorial.findViewById(R.id.tp5_btnCreate).performClick();
        Intent signUp = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        // The request code travels as an int extra that is read with 0 as the default, so a
        // missing extra would show up as 0.
        assertEquals(111, signUp.getIntExtra("requestCode", 0));
        tutorial.findViewById(R.id.tp5_torlelia).performClick();
        Intent login = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(112, login.getIntExtra("requestCode", 0));
        tutorial.findViewById(R.id.tp5_btnLater).performClick();
        // Later behaves like skip: it starts the capture screen and finishes the tutorial.
        assertEquals(CaptureActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void aKnownUserIsGreetedOnTheLastPageAndStartsScanning() throws Exception {
        ProfileData ann = new ProfileData();
        ann.setId("42");
        ann.setUsername("ann");
        ann.setFirstName("Ann");
        // A login user saved before the first launch makes the last page greet that user by first
        // name instead of offering the sign-in choices.
        DbManager.getInstance(RuntimeEnvironment.getApplication()).saveLoginUser(ann);
        TutorialActivity tutorial = (TutorialActivity) AppLauncher.launch();
        swipeTo(tutorial, 5);
        assertEquals("[Welcome Ann, Start scanning]", AppLauncher.visibleTexts(tutorial).toString());
        tutorial.findViewById(R.id.tp5_start).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }
}
