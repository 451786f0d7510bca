package com.torlelia.barcode;

/**
 * Posted to the callback handler's thread when encoding throws. It passes only the exception's
 * message, which may be null, to onBarcodeError.
 */
final class EncodeErrorRunnable implements Runnable {

	final EncodeTask task;
	private final Exception error;

	EncodeErrorRunnable(EncodeTask task, Exception error) {
		this.task = task;
		this.error = error;
	}

	@Override
	public final void run() {
		task.encoder.callback.onBarcodeError(error.getMessage());
	}
}
