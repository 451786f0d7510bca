/*
 * Turns text into a black-and-white barcode Bitmap with ZXing, either synchronously through the
 * static encode methods or asynchronously through encodeAsync. The constructor starts a thread
 * whose run prepares a looper, creates workerHandler and then releases the latch. encodeAsync
 * waits on that latch and posts an EncodeTask to the worker, and that task hands the result to
 * callback through callbackHandler.
 */
package com.torlelia.barcode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

/**
 * Encodes a barcode on its own looper thread, started by the constructor and ended after the
 * encode, and delivers the result through the callback handler.
 */
public final class BarcodeEncoder implements Runnable {

	/**
	 * Package-private so the encode task and its result runnables can reach the callback and the
	 * handler whose thread runs it.
	 */
	BarcodeCallback callback;
	Handler callbackHandler;
	private Handler workerHandler;
	/**
	 * Released once, by run, after workerHandler is assigned; getWorkerHandler waits on it before
	 * returning the handler.
	 */
	private final CountDownLatch ready = new CountDownLatch(1);
	private Thread thread;

	/**
	 * The thread starts at once, so the looper is being prepared while the caller continues.
	 */
	public BarcodeEncoder(final Handler handler, final BarcodeCallback callback) {
		this.callbackHandler = handler;
		this.callback = callback;
		this.thread = new Thread(this);
		this.thread.start();
	}

	/**
	 * Returns null instead of throwing when ZXing cannot encode the contents with the given format
	 * and size.
	 */
	public static Bitmap encodeOrNull(final String contents, final BarcodeFormat format, final int width, final int height) {
		try {
			return encode(contents, format, width, height);
		} catch (final WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	private Handler getWorkerHandler() {
		try {
			this.ready.await();
		} catch (InterruptedException e) {
			// ignore interruption
		}
		return this.workerHandler;
	}

	/**
	 * The charset hint is chosen by scanning the characters. For example, "abc" or "é" (0xE9) keep
	 * hints null, so ZXing uses its default charset, while "€" (0x20AC) is above 0xFF and selects
	 * UTF-8.
	 */
	static Bitmap encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = null;
		String encoding = null;
		// non-Latin-1 content needs UTF-8
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				encoding = "UTF-8";
				break;
			}
		}
		if (encoding != null) {
			hints = new Hashtable<EncodeHintType, Object>(2);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result = writer.encode(contents, format, width, height, hints);
		int w = result.getWidth();
		int h = result.getHeight();
		// Pixels are laid out row by row. With w = 3, module (1, 2) lands at index 2 * 3 + 1 = 7.
		// Set modules become opaque black and all others opaque white.
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			int offset = y * w;
			for (int x = 0; x < w; x++) {
				pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Blocks the caller until the worker thread has created its handler, then queues the encode,
	 * which always uses QR_CODE at size by size.
	 */
	public final void encodeAsync(String contents, int size) {
		Handler worker = getWorkerHandler();
		worker.post(new EncodeTask(this, contents, size));
	}

	@Override
	public final void run() {
		// prepare must precede new Handler(), which binds to this thread's looper. loop blocks
		// until the looper quits, after the encode.
		Looper.prepare();
		this.workerHandler = new Handler();
		// Counting down only after the assignment means any thread released by the latch sees the
		// handler.
		this.ready.countDown();
		Looper.loop();
	}
}
