package com.torlelia.barcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.google.zxing.LuminanceSource;

import java.io.ByteArrayOutputStream;

/**
 * Exposes a rectangle of a luminance-first frame (the first width×height bytes are luminance)
 * without copying it. It can mirror that rectangle in place when built.
 */
public final class CropLuminanceSource extends LuminanceSource {
	private final byte[] data;
	private final int dataWidth;
	private final int dataHeight;
	private final int left;
	private final int top;

	public CropLuminanceSource(byte[] imageData,
			int dataWidth, int dataHeight, int left, int top, int width,
			int height, boolean reverseHorizontal) {
		// If the crop does not fit and the frame is landscape, the check is retried with width and
		// height swapped, and the source takes the swapped size. It throws if it still does not fit.
		super((left + width > dataWidth || top + height > dataHeight) && dataWidth > dataHeight ? height : width,
				(left + width > dataWidth || top + height > dataHeight) && dataWidth > dataHeight ? width : height);

		if (left + width > dataWidth || top + height > dataHeight) {
		  // The crop does not fit; for landscape data try the swapped crop size
		  if (dataWidth > dataHeight) {
		    int temp = width;
		    width = height;
		    height = temp;
		  }

		  if (left + width > dataWidth || top + height > dataHeight) {
		    throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
		  }
		}

		this.data = imageData;
		this.dataWidth = dataWidth;
		this.dataHeight = dataHeight;
		this.left = left;
		this.top = top;
		// Mirroring changes the caller's imageData array in place.
		if (reverseHorizontal) {
			mirrorRows(width, height);
		}
	}

	/**
	 * Reverses each row of the crop. For width 5, it swaps columns 0↔4 and 1↔3, and column 2
	 * stays.
	 */
	private void mirrorRows(int width, int rows) {
		byte[] imageData = this.data;
		int offset = this.top * this.dataWidth + this.left;
		for (int y = 0; y < rows; ++y) {
			int middle = offset + width / 2;
			int end = offset + width - 1;
			for (int x = offset; x < middle; ++x, --end) {
				byte temp = imageData[x];
				imageData[x] = imageData[end];
				imageData[end] = temp;
			}
			// Each crop row starts dataWidth bytes after the previous one.
			offset += this.dataWidth;
		}
	}

	@Override
	public final byte[] getMatrix() {
		byte[] matrix;
		int width = getWidth();
		int height = getHeight();
		// When the crop is the whole frame, the backing array itself is returned, so changes to it
		// alter this source.
		if (width == this.dataWidth && height == this.dataHeight) {
			matrix = this.data;
		} else {
			int area = width * height;
			matrix = new byte[area];
			int inputOffset = this.top * this.dataWidth + this.left;
			// Full-width rows are contiguous, so one copy is enough.
			if (width == this.dataWidth) {
				System.arraycopy(this.data, inputOffset, matrix, 0, area);
			} else {
				byte[] inputLine = this.data;
				for (int y = 0; y < height; ++y) {
					int outputOffset = y * width;
					System.arraycopy(inputLine, inputOffset, matrix, outputOffset, width);
					inputOffset += this.dataWidth;
				}
			}
		}
		return matrix;
	}

	@Override
	public final byte[] getRow(int y, byte[] row) {
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException(
					"Requested row is outside the image: " + y);
		}

		int width = getWidth();
		// A row that is long enough is reused. Bytes past width are left untouched.
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		// For example, y=2, top=10, dataWidth=640 and left=20 give offset 12*640+20 = 7700.
		int offset = (y + this.top) * this.dataWidth + this.left;
		System.arraycopy(this.data, offset, row, 0, width);
		return row;
	}

	/**
	 * Expands each luminance byte of the crop into an opaque grey ARGB pixel.
	 */
	public final Bitmap toBitmap() {
		int width = getWidth();
		int height = getHeight();

		int[] pixels = new int[width * height];
		byte[] yuv = this.data;
		int inputOffset = this.top * this.dataWidth + this.left;

		for (int y = 0; y < height; y++) {
			int outputOffset = y * width;
			for (int x = 0; x < width; x++) {
				// The mask reads the byte as unsigned, so -1 becomes 255.
				int grey = yuv[inputOffset + x] & 0xff;
				// Multiplying copies the grey value into the R, G and B channels. For example,
				// 0x80 becomes 0xFF808080.
				pixels[outputOffset + x] = 0xFF000000 | (grey * 0x00010101);
			}
			inputOffset += dataWidth;
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	
	
	/**
	 * Treats the data as an NV21 frame, encodes the crop as JPEG at quality 100, and decodes it
	 * back to a Bitmap.
	 */
	public final Bitmap toJpegBitmap() {
		int width = getWidth();
		int height = getHeight();
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		Rect rect = new Rect(left, top, left + width, top + height);
		YuvImage yuvImage = new YuvImage(data,
				ImageFormat.NV21, dataWidth, dataHeight, null);
		yuvImage.compressToJpeg(rect, 100, byteStream);
		return BitmapFactory.decodeByteArray(byteStream.toByteArray(), 0, byteStream.size());
	}

}
