/*
 * Converts an NV21 camera preview frame into a square Bitmap held by a lazily created shared
 * instance. processFrame compresses the frame to JPEG at quality 100, decodes it, rotates it 90
 * degrees and crops the centre square. getBitmap returns the latest result.
 */
package com.torlelia.barcode.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public final class FrameConverter {
	
	private Bitmap bitmap;
	private static FrameConverter instance;
	private byte[] frameData;
	
	public static FrameConverter getInstance() {
		if(instance == null) {
			instance = new FrameConverter();
		}
		return instance;
	}
	
	public final Bitmap getBitmap() {
		return bitmap;
	}
	
	// create temporary 'bitmap' from frame
	public final void processFrame(final byte[] data, final int w, final int h) {
		frameData = data;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Rect rect = new Rect(0, 0, w, h);
		YuvImage yuv = new YuvImage(data, ImageFormat.NV21, w, h, null);
		yuv.compressToJpeg(rect, 100, baos);
		Bitmap bmp = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
		Matrix matrix = new Matrix();
		matrix.postRotate(90, w, h);
		Bitmap oBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
		// crop to square
		if(oBmp.getWidth() >= oBmp.getHeight()) {
			// A wide image keeps its full height and centres the square horizontally.
			bitmap = Bitmap.createBitmap(
					oBmp,
					oBmp.getWidth() / 2 - oBmp.getHeight() / 2,
					0,
					oBmp.getHeight(),
					oBmp.getHeight());
		}
		else {
			// A 90 degree turn swaps the sides, so a 640x480 frame becomes 480x640 and lands here:
			// the crop starts at y = 320 - 240 = 80 and keeps a 480x480 square.
			bitmap = Bitmap.createBitmap(
					oBmp,
					0,
					oBmp.getHeight() / 2 - oBmp.getWidth() / 2,
					oBmp.getWidth(),
					oBmp.getWidth());
		}
	}

}
