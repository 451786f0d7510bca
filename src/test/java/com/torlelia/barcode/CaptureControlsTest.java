/*
 * Checks the capture screen's own controls under Robolectric, each test starting from a fresh
 * install, a replacement server and one launch made in start. Tests launch further capture
 * activities as needed. They read outcomes from views, toasts, dialogs, stored global variables
 * and the intents recorded on the activity shadow. Timed behaviour, such as card turns and
 * scheduled work, is moved on with idle, which advances the main looper's clock. The idle timeout
 * test reaches the private inactivityTimer and its timeoutTask by reflection, so renaming either
 * field breaks it.
 */
package com.torlelia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SlidingDrawer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.torlelia.barcode.customviews.TorleliaHeaderComponent;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVarKey;
import com.torlelia.barcode.server.ReplacementServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The capture screen's controls: torch, rescan, back, idle timeout, rate prompt, toolbar and the card's turns. */
@RunWith(RobolectricTestRunner.class)
public class CaptureControlsTest {

    private ReplacementServer server;

    @Before
    public void start() throws Exception {
        FreshInstall.reset();
        server = ReplacementServer.start();
        // This launch counts as the first start; the rate prompt test relies on it, because its
        // two further launches make the third.
        AppLauncher.launch();
    }

    @After
    public void stop() throws Exception {
        FreshInstall.finishBackgroundTasks();
        server.stop();
    }

    /**
     * The header inside the capture layout, which holds the torch and scan buttons.
     */
    private static TorleliaHeaderComponent header(CaptureActivity capture) {
        return (TorleliaHeaderComponent) capture.findViewById(R.id.capture_res_header);
    }

    /**
     * Runs the main-looper tasks due within the given time while advancing the clock; idle(0) runs
     * only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theTorchShowsOnlyWithAFlashAndSwitchesIt() throws Exception {
        // By default the package manager reports no camera flash, so the torch button is gone.
        assertEquals(View.GONE, header((CaptureActivity) AppLauncher.launch()).torchButton.getVisibility());

        // Setting the flash feature before the next launch makes that capture screen show the
        // torch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CaptureActivity capture = (CaptureActivity) AppLauncher.launch();
        Camera camera = ScanTest.openCamera(capture);
        Camera.Parameters parameters = camera.getParameters();
        // The camera then supports only the off and torch modes, and setParameters stores them so
        // that the clicks can switch between the two.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);

        assertEquals(View.VISIBLE, header(capture).torchButton.getVisibility());
        // Each click toggles the flash mode, read back from the camera: first torch, then off.
        header(capture).torchButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        header(capture).torchButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void backClosesOnASecondPressAndWithAResultScansAgain() throws Exception {
        CaptureActivity capture = (CaptureActivity) AppLauncher.launch();
        // Without a result, the first back press only shows the close toast, and the second one
        // finishes.
        capture.onBackPressed();
        assertFalse(capture.isFinishing());
        assertEquals(capture.getString(R.string.capture_close_toast), ShadowToast.getTextOfLatestToast());
        capture.onBackPressed();
        assertTrue(capture.isFinishing());

        capture = (CaptureActivity) AppLauncher.launch();
        capture.handleDecodeResult(new Result("some text", null, null, BarcodeFormat.QR_CODE), null);
        // With a decoded result, back finishes at once and starts a new capture activity to scan
        // again.
        capture.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(capture.isFinishing());
        assertEquals(CaptureActivity.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());

        capture = (CaptureActivity) AppLauncher.launch();
        // The header's scan button does the same with no result: it finishes and starts a new
        // capture activity.
        header(capture).scanButton.performClick();
        assertTrue(capture.isFinishing());
        assertEquals(CaptureActivity.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theIdleTimeoutWaitsWhileTheDeviceIsPluggedIn() throws Exception {
        CaptureActivity capture = (CaptureActivity) AppLauncher.launch();
        // Private fields are read by reflection. The pending task's delay must be above 290 and at
        // most 300 seconds, leaving up to 10 seconds for the launch already spent.
        Field monitorField = CaptureActivity.class.getDeclaredField("inactivityTimer");
        monitorField.setAccessible(true);
        IdleTimeoutMonitor monitor = (IdleTimeoutMonitor) monitorField.get(capture);
        Field taskField = IdleTimeoutMonitor.class.getDeclaredField("timeoutTask");
        taskField.setAccessible(true);
        ScheduledFuture<?> timeout = (ScheduledFuture<?>) taskField.get(monitor);
        assertTrue(timeout.getDelay(TimeUnit.SECONDS) > 290 && timeout.getDelay(TimeUnit.SECONDS) <= 300);

        // An AC-plugged battery broadcast cancels the timeout, so timeoutTask becomes null;
        // idle(0) first lets the receiver's work run.
        capture.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        idle(0);
        assertNull(taskField.get(monitor));
        // A plugged value of 0 means running on battery, and the timeout is scheduled again.
        capture.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        idle(0);
        assertNotNull(taskField.get(monitor));
    }

    @Test
    public void theRatePromptComesOnTheThirdStartAndLaterTenStartsOn() throws Exception {
        // No dialog has appeared after the first start made in start.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // These are the second and third launches, and the prompt is showing after the third.
        AppLauncher.launch();
        CaptureActivity capture = (CaptureActivity) AppLauncher.launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The neutral button postpones the prompt and stores 13 as the start number, which is ten
        // starts on from the third.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        assertEquals("13", DbManager.getInstance(capture).getGlobalVar(GlobalVarKey.RATE_AT_START_NUMBER).getValue());

        FreshInstall.reset();
        // The loop makes starts 4 through 12, nine launches, and none of them shows a new dialog,
        // so the latest dialog is still the first prompt.
        for (int start = 4; start < 13; start++) {
            AppLauncher.launch();
        }
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        // Start 13 matches the stored number and brings a new prompt.
        capture = (CaptureActivity) AppLauncher.launch();
        assertNotSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        // The positive button opens the store page for this package and stores -1 as the start
        // number.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("market://details?id=com.torlelia.barcode", shadowOf(capture).getNextStartedActivity().getDataString());
        assertEquals("-1", DbManager.getInstance(capture).getGlobalVar(GlobalVarKey.RATE_AT_START_NUMBER).getValue());
    }

    @Test
    public void theToolbarOpensHistoryGeneratorAndProfile() throws Exception {
        CaptureActivity capture = (CaptureActivity) AppLauncher.launch();
        // Each toolbar button starts its screen; getNextStartedActivity takes the intents in click
        // order.
        capture.findViewById(R.id.capture_res_toolbar_history_button).performClick();
        assertEquals(HistoryContainerActivity.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
        capture.findViewById(R.id.capture_res_toolbar_generate_button).performClick();
        assertEquals(GenerateActivity.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
        capture.findViewById(R.id.capture_res_toolbar_me_button).performClick();
        assertEquals(StartProfileActivity.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCardTurnsToItsBackAndMapAndReturns() throws Exception {
        CaptureActivity capture = (CaptureActivity) AppLauncher.launch();
        // Two scans are made, each in its own launch, and the card under test shows the second.
        capture.handleDecodeResult(new Result("first", null, null, BarcodeFormat.QR_CODE), null);
        capture = (CaptureActivity) AppLauncher.launch();
        capture.handleDecodeResult(new Result("second", null, null, BarcodeFormat.QR_CODE), null);
        // After 100 ms the tap hint is visible and side B is still hidden.
        idle(100);
        assertEquals(View.VISIBLE, capture.findViewById(R.id.capture_tap_finger).getVisibility());
        assertEquals(View.GONE, capture.cardSideBLayout.getVisibility());

        // The turn button hides side A and the hint and shows sides B and C together; 1000 ms lets
        // the turn finish.
        capture.findViewById(R.id.a_turn_button).performClick();
        idle(1000);
        assertEquals(View.GONE, capture.findViewById(R.id.capture_tap_finger).getVisibility());
        assertEquals(View.GONE, capture.cardSideALayout.getVisibility());
        assertEquals(View.VISIBLE, capture.cardSideBLayout.getVisibility());
        assertEquals(View.VISIBLE, capture.cardSideCLayout.getVisibility());

        // Side B's done button turns back, so A shows again and B and C are gone.
        capture.cardSideB.doneButton.performClick();
        idle(1000);
        assertEquals(View.VISIBLE, capture.cardSideALayout.getVisibility());
        assertEquals(View.GONE, capture.cardSideBLayout.getVisibility());
        assertEquals(View.GONE, capture.cardSideCLayout.getVisibility());
    }

    @Test
    public void aBusinessCardsShareButtonOpensTheSliderBehindAMask() throws Exception {
        CaptureActivity capture = (CaptureActivity) AppLauncher.launch();
        // A link of the business-card form gives a business card result, whose side A carries the
        // share button.
        capture.handleDecodeResult(new Result("http://ct.torlelia.me/abc123", null, null, BarcodeFormat.QR_CODE), null);
        idle(100);
        // The drawer is found as the parent of its handle view.
        SlidingDrawer slider = (SlidingDrawer) capture.findViewById(R.id.capture_sliding_handle).getParent();
        // Share opens the sliding drawer and shows the mask over the card.
        capture.bizCardSideA.shareButton.performClick();
        idle(1000);
        assertEquals(View.VISIBLE, capture.findViewById(R.id.capture_card_mask).getVisibility());
        assertTrue(slider.isOpened());
        // The big handle closes the drawer, and the mask becomes INVISIBLE rather than GONE.
        capture.findViewById(R.id.capture_sliding_handle_big).performClick();
        idle(1000);
        assertEquals(View.INVISIBLE, capture.findViewById(R.id.capture_card_mask).getVisibility());
        assertFalse(slider.isOpened());
    }
}
