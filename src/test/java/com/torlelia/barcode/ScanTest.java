/*
 * Runs the capture screen under Robolectric and checks what happens to a code read by the camera,
 * from an NFC tag or for another app's SCAN request. Each test starts from a reset install with a
 * local replacement server that collects the posted statistics, and launches the app. Camera tests
 * open the camera through the preview surface callbacks, then feed it synthetic preview frames
 * through showCode. Results are checked on screen, in the database, in files, on the clipboard, in
 * the vibrator and in the server's record of posts.
 */
package com.torlelia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.server.ReplacementServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNfcAdapter;

/** Codes read by the camera, from NFC tags and for another app's SCAN request, up to the card and the statistics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = YuvImageJpeg.class)
public class ScanTest {

    /**
     * Created anew in start and stopped in stop, so each test reads only the statistics that it
     * produced itself.
     */
    private ReplacementServer server;

    @Before
    public void start() throws Exception {
        FreshInstall.reset();
        server = ReplacementServer.start();
        AppLauncher.launch();
    }

    @After
    public void stop() throws Exception {
        // Background tasks are drained before the server stops, so posts still pending from the
        // test are not sent to a stopped server.
        FreshInstall.finishBackgroundTasks();
        server.stop();
    }

    private static void setPreference(String key, boolean value) {
        // commit writes synchronously, so the value is in place before the next launch or decode
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
    }

    /** The system creates the preview surface, and the camera opens on it. */
    static Camera openCamera(CaptureActivity capture) throws Exception {
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_res_preview_view);
        // The callbacks are copied to an array first, so a callback that changes the holder's list
        // during surfaceCreated does not disturb the loop.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The opened camera is read by reflection from the manager's declared field "camera", so
        // this depends on that field name on the manager's runtime class.
        Field camera = capture.cameraManager.getClass().getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(capture.cameraManager);
    }

    /**
     * Shows the camera a code that zxing's writer drew, upright on the portrait screen, and waits for the decode. The
     * sensor is landscape, so the frame holds the picture turned a quarter anticlockwise.
     */
    private static void showCode(Camera camera, String text, BarcodeFormat format, boolean inverted) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        // The frame is YUV 4:2:0, a full luma plane of width*height bytes followed by half as many
        // chroma bytes. For a 640x480 preview that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) (inverted ? 16 : 235));
        // 128 is neutral chroma, so the whole frame stays grey-scale and only the luma plane
        // carries the code.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // The code's width is laid along the sensor's height, which is the portrait screen's
        // width. For 640x480 the request is 360 by 213 modules of pixels.
        BitMatrix code = new MultiFormatWriter().encode(text, format, height * 3 / 4, width / 3);
        // These offsets centre the code. With a 360 wide matrix on a 480 high frame, left = 60.
        int left = (height - code.getWidth()) / 2;
        int top = (width - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Code column x becomes frame row height-1-left-x and code row y becomes frame
                    // column top+y. This is the quarter turn anticlockwise, so the decoder must
                    // undo the portrait rotation to read it.
                    frame[(height - 1 - left - x) * width + top + y] = (byte) (inverted ? 235 : 16);
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // The decode runs off the main thread. Forty 25 ms naps, idling the main looper each time,
        // give it about a second and deliver its result to the activity before the caller asserts.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<Map<String, String>> statistics() throws Exception {
        // Drains background tasks first, so every post made so far has reached the server. The
        // list is in posting order.
        FreshInstall.finishBackgroundTasks();
        return server.statistics();
    }

    @Test
    public void aCameraHitIsShownStoredCopiedAndCounted() throws Exception {
        setPreference("preferences_vibrate", true);
        CaptureActivity capture = (CaptureActivity) AppLauncher.launch();
        showCode(openCamera(capture), "Meet at noon", BarcodeFormat.QR_CODE, false);

        // The result card shows the category and the text above the three tab labels. Nothing else
        // is visible.
        assertEquals(Arrays.asList("Text", "Meet at noon", "History", "Generate", "Me"), AppLauncher.visibleTexts(capture));
        long timestamp = capture.currentResult.getTimestamp();
        assertEquals("Meet at noon", DbManager.getInstance(capture).getItem(timestamp).getRawText());
        // The rendered code image is stored under the result's timestamp, the same key that is
        // used for the database row.
        assertTrue(new File(capture.getExternalFilesDir(null), ".code_" + timestamp + ".png").isFile());
        ClipboardManager clipboard = (ClipboardManager) capture.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Meet at noon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // 200 ms of vibration is expected because the vibrate preference was switched on before
        // launch.
        assertEquals(200L, shadowOf((Vibrator) capture.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        Map<String, String> posted = statistics().get(0);
        assertEquals("Meet at noon", posted.get("raw_scanned_data"));
        // For a QR hit the post carries code_type 1 and action_type 0.
        assertEquals("1", posted.get("code_type"));
        assertEquals("0", posted.get("action_type"));
        assertEquals("ANDROID", posted.get("os_type"));
        assertEquals(15, posted.get("device_unique_id").length());
    }

    @Test
    public void theDecoderReadsOnlyTheFormatsAndColoursThatThePreferencesAllow() throws Exception {
        setPreference("preferences_decode_QR", false);
        CaptureActivity capture = (CaptureActivity) AppLauncher.launch();
        Camera camera = openCamera(capture);
        showCode(camera, "no QR codes", BarcodeFormat.QR_CODE, false);
        // With QR decoding off, the QR frame gives no result. The EAN-13 frame on the same camera
        // still decodes.
        assertNull(capture.currentResult);
        showCode(camera, "4006381333931", BarcodeFormat.EAN_13, false);
        assertEquals("4006381333931", capture.currentResult.getRawText());

        setPreference("preferences_decode_QR", true);
        capture = (CaptureActivity) AppLauncher.launch();
        camera = openCamera(capture);
        // A light-on-dark QR code is ignored until the invert preference is set. It is then read
        // on the next frame, with no relaunch.
        showCode(camera, "light on dark", BarcodeFormat.QR_CODE, true);
        assertNull(capture.currentResult);
        setPreference("preferences_invert_codes", true);
        showCode(camera, "light on dark", BarcodeFormat.QR_CODE, true);
        assertEquals("light on dark", capture.currentResult.getRawText());
    }

    @Test
    public void eachCodeTypeIsCountedUnderItsOwnNumber() throws Exception {
        CaptureActivity capture = (CaptureActivity) AppLauncher.launch();
        // These calls skip the camera. They pass each result straight to handleDecodeResult, and
        // the expected post order follows the call order: DATA_MATRIX then EAN_13.
        capture.handleDecodeResult(new Result("matrix", null, null, BarcodeFormat.DATA_MATRIX), null);
        capture.handleDecodeResult(new Result("4006381333931", null, null, BarcodeFormat.EAN_13), null);
        List<Map<String, String>> posted = statistics();
        assertEquals("3", posted.get(0).get("code_type"));
        assertEquals("2", posted.get(1).get("code_type"));
    }

    @Test
    public void nfcTextAndUriTagsBecomeResults() throws Exception {
        // Both the NFC hardware and the system feature must be reported before getDefaultAdapter
        // returns an adapter. The assertion checks that the launched capture screen has enabled
        // foreground dispatch.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        setPreference("preferences_decode_NFC", true);
        CaptureActivity capture = (CaptureActivity) AppLauncher.launch();
        assertSame(capture, shadowOf(NfcAdapter.getDefaultAdapter(capture)).getEnabledActivity());

        capture.onNewIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[] { new NdefMessage(NdefRecord.createTextRecord("en", "Hello tag")) }));
        // The main looper is idled so that the result posted by onNewIntent is on screen before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Text", "Hello tag", "History", "Generate", "Me"), AppLauncher.visibleTexts(capture));
        assertEquals("Hello tag", DbManager.getInstance(capture).getItem(capture.currentResult.getTimestamp()).getRawText());

        capture.onNewIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[] { new NdefMessage(NdefRecord.createUri("tel:+41441234567")) }));
        assertEquals("tel:+41441234567", capture.currentResult.getRawText());
        // A tel: URI record is classified under the Phone category.
        assertEquals("Phone", capture.currentResult.getCategoryLabel());
        // Tags are read only while the capture screen is in front; no tag starts it.
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain");
        // No manifest filter claims NDEF or tag discoveries, so an empty query here means a tag
        // can never launch the app.
        assertTrue(capture.getPackageManager().queryIntentActivities(tag, 0).isEmpty());
        assertTrue(capture.getPackageManager().queryIntentActivities(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED), 0).isEmpty());
    }

    @Test
    public void aScanRequestOfAnotherAppSetsFormatsFramePromptAndAnswersTheCodeOrBack() throws Exception {
        Intent request = new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_FORMATS", "EAN_13")
                .putExtra("PROMPT_MESSAGE", "Scan the ticket").putExtra("SCAN_WIDTH", 300).putExtra("SCAN_HEIGHT", 200);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        // Pressing Back on a SCAN request ends the activity and returns RESULT_CANCELED to the
        // caller.
        capture.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(capture.isFinishing());
        assertEquals(CaptureActivity.RESULT_CANCELED, shadowOf(capture).getResultCode());

        // A fresh activity is built because the first one has finished.
        capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        assertEquals("Scan the ticket", AppLauncher.visibleTexts(capture).get(0));
        Camera camera = openCamera(capture);
        // The SCAN_WIDTH and SCAN_HEIGHT extras set the framing rectangle exactly to 300 by 200.
        assertEquals(300, capture.cameraManager.getFramingRect().width());
        assertEquals(200, capture.cameraManager.getFramingRect().height());

        // The QR frame is ignored because SCAN_FORMATS limits decoding to EAN_13. The EAN-13 frame
        // then finishes the activity with the text and the format name in the result intent.
        showCode(camera, "not a ticket", BarcodeFormat.QR_CODE, false);
        assertNull(capture.currentResult);
        showCode(camera, "4006381333931", BarcodeFormat.EAN_13, false);
        assertTrue(capture.isFinishing());
        assertEquals(CaptureActivity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("4006381333931", shadowOf(capture).getResultIntent().getStringExtra("SCAN_RESULT"));
        assertEquals("EAN_13", shadowOf(capture).getResultIntent().getStringExtra("SCAN_RESULT_FORMAT"));
    }
}
