/*
 * Sets up decoding and runs the scan loop for CaptureActivity. The constructor picks the barcode
 * formats, starts DecodeThread and requests the first preview frame. Results come back as
 * messages: a failure at once asks the camera for another frame for the decode thread, and a
 * success stores SUCCESS and passes the result to the activity. Only a restart_preview message
 * received in SUCCESS starts the next round, and quit() must be called on shutdown to stop the
 * camera and the thread.
 */
package com.torlelia.barcode;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.torlelia.barcode.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Handles the messages of the scan on the main thread: it feeds preview frames to the decode
 * thread, asks for the next frame when a decode fails and hands a hit to the activity.
 */
final class CaptureHandler extends Handler {

	private static final String TAG = CaptureHandler.class.getSimpleName();

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private final CameraManager cameraManager;
	/**
	 * The stage is SUCCESS after a hit and at construction, PREVIEW while frames are being
	 * decoded, and DONE after quit.
	 */
	private ScanStage state;

	CaptureHandler(CaptureActivity activity, Collection decodeFormats, String characterSet, CameraManager cameraManager) {
		this.activity = activity;
		this.cameraManager = cameraManager;

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Without formats from the scan request, the formats enabled in the preferences are used.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			Collection<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
			if (prefs.getBoolean("preferences_decode_1D", true)) {
				formats.addAll(IntentDecoder.ONE_D_FORMATS);
			}
			if (prefs.getBoolean("preferences_decode_QR", true)) {
				formats.addAll(IntentDecoder.QR_CODE_FORMATS);
			}
			if (prefs.getBoolean("preferences_decode_Data_Matrix", true)) {
				formats.addAll(IntentDecoder.DATA_MATRIX_FORMATS);
			}
			if (prefs.getBoolean("preferences_decode_Aztec", false)) {
				formats.addAll(IntentDecoder.AZTEC_FORMATS);
			}
			if (prefs.getBoolean("preferences_decode_PDF417", false)) {
				formats.addAll(IntentDecoder.PDF417_FORMATS);
			}
			decodeFormats = formats;
		}
		// Example: with no formats from the scan request and untouched preferences, this hint
		// holds the 1D, QR and Data Matrix formats; Aztec and PDF417 are added only when enabled.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultListener(activity.getViewfinderView()));

		decodeThread = new DecodeThread(activity, hints);
		decodeThread.start();
		// Setting SUCCESS here lets restartPreviewAndDecode below go ahead, because it acts only
		// from SUCCESS.
		state = ScanStage.SUCCESS;

		// Start ourselves capturing previews and decoding.
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case R.id.restart_preview:
				Log.d(TAG, "Got restart preview message");
				restartPreviewAndDecode();
				break;
			case R.id.decode_succeeded:
				Log.d(TAG, "Got decode succeeded message");
				state = ScanStage.SUCCESS;
				Bundle bundle = message.getData();
				// The bitmap is optional; when there is no bundle or no barcode_bitmap entry, the
				// activity gets null.
				Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable("barcode_bitmap");
				activity.handleDecodeResult((Result) message.obj, barcode);
				break;
			case R.id.decode_failed:
				// We're decoding as fast as possible, so when one decode fails, start another.
				state = ScanStage.PREVIEW;
				cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
				break;
		}
	}

	/**
	 * Stops the camera and the decode thread. Results still queued are dropped.
	 */
	void quit() {
		state = ScanStage.DONE;
		cameraManager.stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
		quit.sendToTarget();
		try {
			// Wait at most half a second; should only take ~ 100 ms.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}

		// Be absolutely sure we don't send any queued up messages
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		// A restart_preview message that arrives in PREVIEW or DONE is ignored, so repeated
		// restarts add no extra frame requests and none run after quit.
		if (state == ScanStage.SUCCESS) {
			state = ScanStage.PREVIEW;
			// After a hit the preview was stopped, so it is started again here.
			cameraManager.startPreview();
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			activity.drawViewfinder();
		}
	}
}
