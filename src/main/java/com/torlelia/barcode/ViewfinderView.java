/*
 * Draws the overlay above the camera preview: a mask color outside the framing rectangle, and
 * candidate result points inside it. Points arrive through addPossibleResult into a locked list.
 * Each onDraw swaps that list for a fresh one, draws the new batch as larger circles and the
 * previous batch as smaller ones, then schedules a redraw of the area around the frame 40 ms
 * later. While resultBitmap is non-null, it fills the frame instead and no redraw is scheduled.
 * recycleBitmap drops it. setCameraManager must be called before the first draw, since onDraw uses
 * the manager unconditionally.
 */
package com.torlelia.barcode;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.torlelia.barcode.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the result points.
 */
public final class ViewfinderView extends View {

	private static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };
	private CameraManager cameraManager;
	private final Paint paint;
	private Bitmap resultBitmap;
	private int maskColor;
	private final int resultColor;
	private final int transparentColor;
	private final int laserColor;
	private final int frameColor;
	/**
	 * onDraw overwrites these with 10, 10 and 8 when the canvas is 320 or 240 high. Any other
	 * height keeps the current values.
	 */
	private int cornerWidth = 10;
	private int cornerLengthSmall = 10;
	private int cornerOffset = 12;
	private int cornerColor;
	private final int resultPointColor;
	/**
	 * Points collected since the last draw. addPossibleResult adds under this list's own lock, and
	 * onDraw replaces the list with a new one.
	 */
	private List possibleResults;
	/**
	 * The batch drawn in the previous frame, drawn again smaller. It is null when the last frame
	 * had no new points.
	 */
	private List lastPossibleResults;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask_transparent);
		resultColor = resources.getColor(R.color.result_view);
		transparentColor = resources.getColor(R.color.transparent);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		frameColor = resources.getColor(R.color.torlelia_color);
		cornerColor = resources.getColor(R.color.viewfinder_corner_red);
		resultPointColor = resources.getColor(R.color.possible_result_points);
		possibleResults = new ArrayList(5);
		lastPossibleResults = null;
	}

	/**
	 * Recycles the result bitmap and requests a redraw.
	 */
	public final void recycleBitmap() {
		// The field is cleared before recycle, so the next onDraw, which invalidate requests,
		// shows the scanning overlay rather than the recycled bitmap.
		Bitmap bitmap = resultBitmap;
		resultBitmap = null;
		if (bitmap != null) {
			bitmap.recycle();
		}
		invalidate();
	}

	public final void addPossibleResult(ResultPoint point) {
		List points = possibleResults;
		synchronized (points) {
			points.add(point);
			int size = points.size();
			// Once more than 20 points are held, the oldest are removed so 10 remain. Example: the
			// 21st add gives size 21, which becomes 11, and clearing indices 0 to 10 leaves the
			// newest 10.
			if (size > 20) {
				// maintain modest size of result list
				size -= 10;
				points.subList(0, size).clear();
			}
		}
	}

	/**
	 * Sets the camera manager that supplies the framing rectangles.
	 * 
	 * @param cameraManager
	 *            The CameraManager instance
	 */
	public final void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	/**
	 * Draw anything we want on the view finder.
	 */
	@Override
	public final void onDraw(Canvas canvas) {
		// Update the viewfinder mask color based on user preference
		Resources resources = getResources();
		Context context = getContext();
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The preference is stored as a string and read on every draw. A missing value defaults to
		// "2", and any number other than 0 or 1 also gives the transparent mask.
		switch (Integer.parseInt(preferences.getString(
				context.getString(R.string.viewfinder_mask_color), "2"))) {
		case 0:
			maskColor = resources.getColor(R.color.viewfinder_mask_black);
			break;
		case 1:
			maskColor = resources.getColor(R.color.viewfinder_mask_white);
			break;
		case 2:
			maskColor = resources.getColor(R.color.viewfinder_mask_transparent);
			break;
		default:
			maskColor = resources.getColor(R.color.viewfinder_mask_transparent);
			break;
		}

		// The view's current size goes to the camera manager on each draw, before the framing
		// rectangle is requested.
		Point viewfinderResolution = new Point(getWidth(), getHeight());
		cameraManager.updateScreenResolution(viewfinderResolution);

		Rect frame = cameraManager.getFramingRect();
		// Without a framing rectangle, this draw paints nothing and schedules no further redraw.
		if (frame == null) {
			// framing rect not available yet
			return;
		}

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		switch (height) {
		case 320:
			cornerOffset = 10;
			cornerLengthSmall = 10;
			cornerWidth = 8;
			break;
		case 240:
			cornerOffset = 10;
			cornerLengthSmall = 10;
			cornerWidth = 8;
			break;
		default:
			break;
		}

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// The four rectangles cover the areas above, left, right and below the frame. The +1
		// offsets leave the frame's right and bottom edges unmasked, so the frame counts as
		// inclusive on all sides.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
				paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		paint.setColor(cornerColor);

		// The bitmap is stretched to the frame rectangle. This branch schedules no redraw.
		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(0xFF);
			canvas.drawBitmap(resultBitmap, null, frame, paint);
		} else {

			Rect previewFrame = cameraManager.getFramingRectInPreview();
			// Point coordinates are in preview-frame space and are scaled to the screen frame.
			// Example: a 600-wide frame over a 300-wide preview rect gives scaleX 2, so a point at
			// x 40 lands 80 pixels right of frame.left.
			float scaleX = frame.width() / (float) previewFrame.width();
			float scaleY = frame.height() / (float) previewFrame.height();

			List<ResultPoint> currentPossible = possibleResults;
			List<ResultPoint> currentLast = lastPossibleResults;
			int frameLeft = frame.left;
			int frameTop = frame.top;
			// An empty batch clears the previous one. Otherwise later adds go to the new list,
			// while this batch is drawn now and kept as lastPossibleResults for the next frame.
			if (currentPossible.isEmpty()) {
				lastPossibleResults = null;
			} else {
				possibleResults = new ArrayList<ResultPoint>(5);
				lastPossibleResults = currentPossible;
				paint.setAlpha(0xFF);
				synchronized (currentPossible) {
					// Each new point gets a filled circle of radius 15 in the frame color, then
					// stroked rings of radius 10 and 5 with a blur mask filter.
					for (ResultPoint point : currentPossible) {
						paint.setAlpha(0x1A);
						paint.setColor(frameColor);
						paint.setStyle(Paint.Style.FILL);
						canvas.drawCircle(frameLeft
								+ (int) (point.getX() * scaleX), frameTop
								+ (int) (point.getY() * scaleY), 15, paint);
						paint.setColor(resources
								.getColor(R.color.viewfinder_mask_white));
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(5.0f);
						paint.setMaskFilter(new BlurMaskFilter(1,
								BlurMaskFilter.Blur.NORMAL));
						canvas.drawCircle(frameLeft
								+ (int) (point.getX() * scaleX), frameTop
								+ (int) (point.getY() * scaleY), 10, paint);
						canvas.drawCircle(frameLeft
								+ (int) (point.getX() * scaleX), frameTop
								+ (int) (point.getY() * scaleY), 5, paint);
						paint.setAlpha(0xFF);
					}
				}
			}
			if (currentLast != null) {
				synchronized (currentLast) {
					// Previous points are drawn smaller: a filled circle of radius 10, then
					// stroked rings of radius 5 and 2.5.
					for (ResultPoint point : currentLast) {
						paint.setAlpha(0x1A);
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(frameColor);
						canvas.drawCircle(frameLeft
								+ (int) (point.getX() * scaleX), frameTop
								+ (int) (point.getY() * scaleY), 10, paint);
						paint.setColor(resources
								.getColor(R.color.viewfinder_mask_white));
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(5.0f);
						canvas.drawCircle(frameLeft
								+ (int) (point.getX() * scaleX), frameTop
								+ (int) (point.getY() * scaleY), 5, paint);
						canvas.drawCircle(frameLeft
								+ (int) (point.getX() * scaleX), frameTop
								+ (int) (point.getY() * scaleY), 2.5f, paint);
						paint.setAlpha(0xFF);
					}
				}
			}

			// reset paint state
			paint.setStyle(Paint.Style.FILL);
			// The Paint is reused by the next draw, which would otherwise inherit STROKE style and
			// the blur filter set in the loops.
			paint.setMaskFilter(null);
			paint.setAlpha(0x1A);

			// Request another update shortly, repainting only the area
			// around the frame.
			postInvalidateDelayed(40L, frame.left
					- 10, frame.top - 10, frame.right
					+ 10, frame.bottom + 10);
		}
	}
}
