/*
 * Static bitmap helpers that never change their input: cropToSquare cuts out a centred square, and
 * roundCorners draws a copy with a transparent outside. Run in that order with half the side as
 * the radius, they yield a circular picture.
 */
package com.torlelia.barcode.customviews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Static helpers that shape avatar and profile pictures for display.
 */
public final class BitmapUtils {

	/**
	 * Private constructor: the class holds only static methods.
	 */
	private BitmapUtils() {
	}

	/**
	 * Crop the Bitmap to a centered square
	 * 
	 * @param original Image source
	 * @return Cropped image
	 */
	public static Bitmap cropToSquare(Bitmap original) {
		
		int width  = original.getWidth();
		int height = original.getHeight();
		
		// A square image takes this branch with offset 0 and keeps the whole image.
		if ( width <= height) {
			// The offset centres the square, e.g. 200x266 keeps rows 33 to 232.
			original = Bitmap.createBitmap(original, 0, (height-width)/2, width, width);
		} else {
			// A wide image keeps a centred band: 301x200 gives offset 50, so columns 50 to 249
			// stay.
			original = Bitmap.createBitmap(original, (width-height)/2, 0, height, height);
		}
		
		return original;
	}

	/**
	 * Rounds the corners of a Bitmap. The result has the same size, is transparent outside the
	 * rounded rectangle, and a square source with radius width/2 becomes a circle.
	 * 
	 * @param source Image source
	 * @param radius Corner radius in pixels
	 * @return Rounded image
	 */
	public static Bitmap roundCorners(Bitmap source, int radius) {
		
		int width  = source.getWidth();
		int height = source.getHeight();
		
		// ARGB_8888 gives the output an alpha channel, so the cut-off corners can stay
		// transparent.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(rect);
		
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps the source pixels
		// only where the mask was painted.
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(rectF, radius, radius, paint);
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Source and destination use the same rectangle, so the picture is copied without scaling.
		canvas.drawBitmap(source, rect, rect, paint);
		
		return output;
	}
}
