/*
 * Shadow for YuvImage that decodes the NV21 bytes inside the requested rectangle into ARGB
 * colours, using the usual full-range YUV-to-RGB coefficients, and returns the result of
 * Bitmap.compress writing them as a JPEG at the given quality.
 */
package com.torlelia.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric has no native JPEG encoder for camera frames, so YuvImage.compressToJpeg answers false there.
 * This shadow converts the NV21 frame to colours itself and lets Bitmap.compress write the JPEG.
 */
@Implements(YuvImage.class)
public class YuvImageJpeg {

    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        byte[] data = image.getYuvData();
        int width = image.getWidth();
        int height = image.getHeight();
        int[] colors = new int[rect.width() * rect.height()];
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int luma = data[y * width + x] & 0xff;
                // NV21 stores a full plane of luma, then one interleaved V,U pair for each 2 by 2
                // block. For example, with width 4 and height 2, the point x 3, y 1 gives 8 + 0 *
                // 4 + 2 = 10.
                int chroma = width * height + (y / 2) * width + (x & ~1);
                // In NV21 order V comes before U, and 128 is subtracted to centre both on zero.
                int v = (data[chroma] & 0xff) - 128;
                int u = (data[chroma + 1] & 0xff) - 128;
                colors[(y - rect.top) * rect.width() + x - rect.left] = Color.rgb(clamp(luma + 1.402 * v),
                        clamp(luma - 0.344 * u - 0.714 * v), clamp(luma + 1.772 * u));
            }
        }
        return Bitmap.createBitmap(colors, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    /**
     * The cast truncates instead of rounding: 12.9 becomes 12, and 390.2 is first capped at 255.
     */
    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }
}
