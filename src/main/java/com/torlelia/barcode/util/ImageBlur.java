/*
 * Returns a copy of a Bitmap blurred with radius 20, leaving the source unchanged. Above API level
 * 16 it uses the RenderScript blur intrinsic. On older levels it runs a two-pass stack blur in
 * Java: first along rows into separate r, g and b arrays, then down columns back into the pixel
 * array.
 */
package com.torlelia.barcode.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public final class ImageBlur {

	public static Bitmap blurBitmap(final Context context, final Bitmap source) {
		Bitmap blurBitmap = null;
		// checks version
		if(Build.VERSION.SDK_INT > 16) {
			// The mutable copy serves only as the output target for copyTo, since the intrinsic
			// reads the source through the input allocation.
			blurBitmap = source.copy(source.getConfig(), true);
			RenderScript rs = RenderScript.create(context);
			Allocation input = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
			Allocation output = Allocation.createTyped(rs, input.getType());
			ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			float radius = 20f;
			script.setRadius(radius);
			script.setInput(input);
			script.forEach(output);
			output.copyTo(blurBitmap);
			script.destroy();
			input.destroy();
			output.destroy();
			rs.destroy();
			return blurBitmap;
		}
		else {
			// stack blur with a radius of 20 on older devices
			blurBitmap = source.copy(source.getConfig(), true);
			int w = blurBitmap.getWidth(), h = blurBitmap.getHeight();
			int[] pix = new int[w * h];
			blurBitmap.getPixels(pix, 0, w, 0, 0, w, h);
			// div is the window width, 2 * 20 + 1 = 41.
			int wm = w - 1, hm = h - 1, wh = w * h, div = 41;
			int r[] = new int[wh], g[] = new int[wh], b[] = new int[wh],
					rsum, gsum, bsum, x, y, i, p, yp, yi = 0;
			int vmin[] = new int[Math.max(w, h)];
			// divsum becomes 21 * 21 = 441, the total of the triangular weights 1..21..1, so dv
			// turns a weighted sum back into an average. For example, a window that is all 200
			// sums to 200 * 441 = 88200, and dv[88200] is 200.
			int divsum = (div + 1) >> 1;
			divsum *= divsum;
			int dv[] = new int[256 * divsum];
			for(i = 0; i < 256 * divsum; i++) { dv[i] = (i / divsum); }

			// stack is a ring holding the 41 window samples, and stackPointer marks its centre.
			int[][] stack = new int[div][3];
			int stackPointer, stackStart;
			int rbs, routsum, goutsum, boutsum, rinsum, ginsum, binsum;
			int radiusPlus = 20 + 1;

			// horizontal pass
			for(y = 0, yi = 0, yp = 0; y < h; y += 1) {
				rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
				// Pre-fills the window for x = 0, clamping indices below 0 to the first pixel and
				// above wm to the last. rsum holds the weighted sum, routsum the left half
				// including the centre, and rinsum the right half.
				for(i = - 20; i <= 20; i += 1) {
					p = pix[yi + Math.min(wm, Math.max(i, 0))];
					stack[i + 20] = new int[] {
							(p & 0xff0000) >> 16,
							(p & 0x00ff00) >> 8,
							(p & 0x0000ff) };
					rbs = radiusPlus - Math.abs(i);
					rsum += stack[i + 20][0] * rbs;
					gsum += stack[i + 20][1] * rbs;
					bsum += stack[i + 20][2] * rbs;
					if(i > 0) {
						rinsum += stack[i + 20][0];
						ginsum += stack[i + 20][1];
						binsum += stack[i + 20][2];
					}
					else {
						routsum += stack[i + 20][0];
						goutsum += stack[i + 20][1];
						boutsum += stack[i + 20][2];
					}
				}
				stackPointer = 20;
				for(x = 0; x < w; x += 1) {
					r[yi] = dv[rsum];
					g[yi] = dv[gsum];
					b[yi] = dv[bsum];
					// Slides the window one pixel. It drops the outgoing half, replaces the oldest
					// sample with the pixel 21 to the right (clamped to the row), adds the new
					// incoming half, then moves the new centre from the incoming sum to the
					// outgoing sum.
					rsum -= routsum;
					gsum -= goutsum;
					bsum -= boutsum;
					stackStart = stackPointer - 20 + div;
					int[] addMe = stack[stackStart % div];
					routsum -= addMe[0];
					goutsum -= addMe[1];
					boutsum -= addMe[2];
					// The clamped source column depends only on x, so it is cached in vmin on the
					// first row.
					if(y == 0) { vmin[x] = Math.min(x + 20 + 1, wm); }
					p = pix[yp + vmin[x]];
					stack[stackStart % div] = new int[] {
							(p & 0xff0000) >> 16,
							(p & 0x00ff00) >> 8,
							(p & 0x0000ff)};
					addMe = stack[stackStart % div];
					rinsum += addMe[0];
					ginsum += addMe[1];
					binsum += addMe[2];
					rsum += rinsum;
					gsum += ginsum;
					bsum += binsum;
					stackPointer = (stackPointer + 1) % div;
					addMe = stack[stackPointer % div];
					routsum += addMe[0];
					goutsum += addMe[1];
					boutsum += addMe[2];
					rinsum -= addMe[0];
					ginsum -= addMe[1];
					binsum -= addMe[2];
					yi += 1;
				}
				yp += w;
			}
			// vertical pass
			for(x = 0; x < w; x += 1) {
				rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
				// yp starts 20 rows above the image, and Math.max clamps those rows to row 0.
				yp = - 20 * w;
				for(i = - 20; i <= 20; i += 1) {
					yi = Math.max(0, yp) + x;
					stack[i + 20] = new int[] { r[yi], g[yi], b[yi] };
					rbs = radiusPlus - Math.abs(i);
					rsum += r[yi] * rbs;
					gsum += g[yi] * rbs;
					bsum += b[yi] * rbs;
					if(i > 0) {
						rinsum += stack[i + 20][0];
						ginsum += stack[i + 20][1];
						binsum += stack[i + 20][2];
					}
					else {
						routsum += stack[i + 20][0];
						goutsum += stack[i + 20][1];
						boutsum += stack[i + 20][2];
					}
					// Once i reaches hm, yp stops advancing, so on images shorter than the radius
					// the window repeats the last row.
					if(i < hm) { yp += w; }
				}
				yi = x;
				stackPointer = 20;
				for(y = 0; y < h; y += 1) {
					// Alpha is taken from the original pixel, because the horizontal pass kept
					// only red, green and blue.
					pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
					rsum -= routsum;
					gsum -= goutsum;
					bsum -= boutsum;
					stackStart = stackPointer - 20 + div;
					int[] addMe = stack[stackStart % div];
					routsum -= addMe[0];
					goutsum -= addMe[1];
					boutsum -= addMe[2];
					// vmin is reused here, now holding the clamped row offset times w, filled
					// while column 0 is processed.
					if(x == 0) { vmin[y] = Math.min(y + radiusPlus, hm) * w; }
					p = x + vmin[y];
					stack[stackStart % div] = new int[] { r[p], g[p], b[p] };
					addMe = stack[stackStart % div];
					rinsum += addMe[0];
					ginsum += addMe[1];
					binsum += addMe[2];
					rsum += rinsum;
					gsum += ginsum;
					bsum += binsum;
					stackPointer = (stackPointer + 1) % div;
					addMe = stack[stackPointer];
					routsum += addMe[0];
					goutsum += addMe[1];
					boutsum += addMe[2];
					rinsum -= addMe[0];
					ginsum -= addMe[1];
					binsum -= addMe[2];
					yi += w;
				}
			}
			blurBitmap.setPixels(pix, 0, w, 0, 0, w, h);
		}
		return blurBitmap;
	}
}
