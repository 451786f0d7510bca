package com.torlelia.barcode;

import android.graphics.Bitmap;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;

/**
 * Runs on the worker thread and posts the result, or any exception, to the callback handler's
 * thread, then quits the worker's looper.
 */
final class EncodeTask implements Runnable {

	final BarcodeEncoder encoder;
	private final String contents;
	private final int size;

	EncodeTask(BarcodeEncoder encoder, String contents, int size) {
		this.encoder = encoder;
		this.contents = contents;
		this.size = size;
	}

	@Override
	public final void run() {
		try {
			Bitmap bitmap = BarcodeEncoder.encode(contents, BarcodeFormat.QR_CODE, size, size);

			encoder.callbackHandler.post(new EncodeSuccessRunnable(this, bitmap));

		} catch (final Exception e) {
			encoder.callbackHandler.post(new EncodeErrorRunnable(this, e));
		}
		// Each encoder encodes once, so its looper thread ends here.
		Looper.myLooper().quit();

	}
}
