package com.torlelia.barcode;

import android.graphics.Bitmap;

/**
 * Posted to the callback handler's thread after a successful encode, handing the finished bitmap
 * to onBarcodeReady.
 */
final class EncodeSuccessRunnable implements Runnable {

	final EncodeTask task;
	private final Bitmap bitmap;

	EncodeSuccessRunnable(EncodeTask task, Bitmap bitmap) {
		this.task = task;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		task.encoder.callback.onBarcodeReady(bitmap);
	}
}
