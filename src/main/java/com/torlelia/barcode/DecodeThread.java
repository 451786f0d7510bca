/*
 * Runs the decode handler on its own looper thread so decode work stays off the caller's thread.
 * run creates the handler and then opens the latch, so start must be called first or getHandler
 * waits forever.
 */
package com.torlelia.barcode;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Background thread whose looper runs the DecodeHandler. getHandler blocks until the handler
 * exists.
 */
final class DecodeThread extends Thread {

	private final CaptureActivity activity;
	private final Map hints;
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(CaptureActivity activity, Map hints) {
		this.activity = activity;
		this.hints = hints;
	}

	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue; the handler is set before the latch opens
		}
		return handler;
	}

	@Override
	public void run() {
		// prepare gives this thread a looper, and the handler created next binds to it, so the
		// order matters.
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
