/*
 * Wraps android.hardware.Camera for the scanner. openDriver chooses the preview size and focus
 * mode, and startPreview and stopPreview bracket the preview. requestPreviewFrame arms a one-shot
 * callback, and onPreviewFrame forwards that frame to the waiting handler. buildLuminanceSource
 * crops a frame to the framing rectangle. Every method that touches the fields is synchronized on
 * the instance, and both cached rectangles are reset whenever the preview size, view size or
 * requested size changes.
 */
package com.torlelia.barcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.torlelia.barcode.CropLuminanceSource;
import com.torlelia.barcode.util.FrameConverter;

import java.io.IOException;
import java.util.List;

/**
 * Owns the camera of one CaptureActivity resume: it opens the back camera in portrait, runs the
 * preview, switches the torch and hands single preview frames to a handler. The framing
 * rectangle is kept in view coordinates and, for decoding, in the coordinates of the rotated
 * (portrait) preview frame. stopPreview also releases the camera; startPreview opens it again
 * on the last surface.
 */
public final class CameraManager implements Camera.PreviewCallback, Camera.AutoFocusCallback {

	private static final String TAG = CameraManager.class.getSimpleName();

	// preview sizes whose aspect ratio differs more than this from the screen's are skipped
	private static final float MAX_ASPECT_DISTORTION = 0.15f;
	/**
	 * Minimum gap between autoFocus calls; it applies only when autoFocusMode is set.
	 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private Point screenResolution;
	/**
	 * The preview size actually set on the camera, in the sensor's landscape orientation.
	 */
	private Point cameraResolution;
	private Rect framingRect;
	/**
	 * Cached rectangle in the rotated preview frame's coordinates; null means it is worked out
	 * again on the next call.
	 */
	private Rect framingRectInPreview;
	/**
	 * Zero or less in either requested size falls back to a square of 7/8 of the view's shorter
	 * side.
	 */
	private int requestedFramingRectWidth;
	private int requestedFramingRectHeight;
	private boolean previewing;
	/**
	 * True only when plain FOCUS_MODE_AUTO was chosen, which needs explicit autoFocus calls from
	 * requestPreviewFrame.
	 */
	private boolean autoFocusMode;
	/**
	 * Set while an autoFocus call is pending, so no second one starts before onAutoFocus.
	 */
	private boolean focusing;
	private long lastFocusTime;
	/**
	 * Target for a single frame; onPreviewFrame and stopPreview clear it.
	 */
	private Handler previewHandler;
	private int previewMessage;

	public CameraManager(Context context) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		// The whole display size is only a first value; updateScreenResolution replaces it with
		// the view size.
		screenResolution = new Point(display.getWidth(), display.getHeight());
	}

	/**
	 * Opens the camera (if not open yet) and lets it draw its preview on the given surface.
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		Camera theCamera = camera;
		if (theCamera == null) {
			// Camera.open() with no argument opens the first back-facing camera and returns null
			// when there is none; it throws RuntimeException when the camera is unavailable.
			theCamera = Camera.open();
			if (theCamera == null) {
				throw new IOException("No back-facing camera");
			}
			camera = theCamera;
		}
		surfaceHolder = holder;
		// setPreviewDisplay's IOException goes to the caller; the camera stays open in that case.
		theCamera.setPreviewDisplay(holder);
		// the activity is portrait, the camera sensor landscape
		theCamera.setDisplayOrientation(90);

		Camera.Parameters parameters = theCamera.getParameters();
		Camera.Size previewSize = findPreviewSize(parameters);
		if (previewSize != null) {
			parameters.setPreviewSize(previewSize.width, previewSize.height);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Continuous-picture focus runs on its own, so autoFocusMode stays false then; with
		// neither mode supported, the camera's default focus is kept.
		autoFocusMode = false;
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			autoFocusMode = true;
		}
		theCamera.setParameters(parameters);

		// Read back rather than taken from previewSize, so when findPreviewSize found nothing this
		// is the camera's default size.
		Camera.Size actualSize = theCamera.getParameters().getPreviewSize();
		cameraResolution = new Point(actualSize.width, actualSize.height);
		// Both rectangles depend on cameraResolution, so they are reset to be worked out again.
		framingRect = null;
		framingRectInPreview = null;
	}

	/**
	 * The supported preview size nearest to the screen's pixel count among those with the
	 * screen's aspect ratio, or null to keep the camera's default.
	 */
	private Camera.Size findPreviewSize(Camera.Parameters parameters) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null || screenResolution == null) {
			return null;
		}
		// Long and short sides are compared, so a portrait screen matches landscape camera sizes.
		int screenLong = Math.max(screenResolution.x, screenResolution.y);
		int screenShort = Math.min(screenResolution.x, screenResolution.y);
		if (screenShort <= 0) {
			return null;
		}
		float screenRatio = (float) screenLong / screenShort;
		int screenPixels = screenLong * screenShort;
		Camera.Size best = null;
		for (Camera.Size size : sizes) {
			int longSide = Math.max(size.width, size.height);
			int shortSide = Math.min(size.width, size.height);
			// Example: a 1080x1920 screen has ratio 1.778 and 2073600 pixels. 1280x720 (1.778)
			// qualifies, 640x480 (1.333) differs by 0.44 and is skipped. 1920x1080 wins because
			// its pixel count matches exactly.
			if (shortSide <= 0 || Math.abs((float) longSide / shortSide - screenRatio) > MAX_ASPECT_DISTORTION) {
				continue;
			}
			// The strict comparison keeps the earlier size when two are equally close.
			if (best == null || Math.abs(size.width * size.height - screenPixels) < Math.abs(best.width * best.height - screenPixels)) {
				best = size;
			}
		}
		return best;
	}

	public synchronized boolean isTorchOn() {
		return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
	}

	public synchronized void setTorch(boolean newSetting) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> flashModes = parameters.getSupportedFlashModes();
		String mode = newSetting ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		// A mode the camera does not list, such as torch on a camera without flash, changes
		// nothing and reports nothing.
		if (flashModes != null && flashModes.contains(mode)) {
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	/**
	 * Starts drawing preview frames. After stopPreview released the camera, it is opened again
	 * on the last surface.
	 */
	public synchronized void startPreview() {
		if (camera == null) {
			if (surfaceHolder == null) {
				return;
			}
			try {
				// Camera.open signals an unavailable camera with RuntimeException, so both kinds
				// are logged; camera then stays null and no preview starts.
				openDriver(surfaceHolder);
			} catch (IOException e) {
				Log.w(TAG, "Could not reopen the camera", e);
				return;
			} catch (RuntimeException e) {
				Log.w(TAG, "Could not reopen the camera", e);
				return;
			}
		}
		if (!previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * Stops the preview and releases the camera.
	 */
	public synchronized void stopPreview() {
		if (camera != null) {
			if (previewing) {
				// The pending one-shot callback is removed before the preview stops.
				camera.setOneShotPreviewCallback(null);
				camera.stopPreview();
				previewing = false;
			}
			// Release also happens when no preview ran, so a camera opened by openDriver but never
			// started is freed as well.
			camera.release();
			camera = null;
		}
		// Dropping the handler makes onPreviewFrame ignore any frame still on its way.
		previewHandler = null;
		// Reset so the next opened camera can start auto-focus at once.
		focusing = false;
	}

	/**
	 * Sends the next preview frame to the handler as Message(what, width, height, byte[]), the
	 * frame being landscape NV21. The frame is also kept by FrameConverter as the result image.
	 */
	public synchronized void requestPreviewFrame(Handler handler, int what) {
		// When the camera is closed or not previewing, the request is ignored and the handler gets
		// no message.
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(this);
			// Example: with autoFocusMode set and the last focus 1500 ms ago, no focus starts;
			// after 2000 ms or more one does, and focusing blocks further calls until onAutoFocus.
			if (autoFocusMode && !focusing && System.currentTimeMillis() - lastFocusTime >= AUTO_FOCUS_INTERVAL_MS) {
				try {
					camera.autoFocus(this);
					focusing = true;
				} catch (RuntimeException re) {
					Log.w(TAG, "Unexpected exception while focusing", re);
				}
			}
		}
	}

	@Override
	public synchronized void onPreviewFrame(byte[] data, Camera theCamera) {
		Point resolution = cameraResolution;
		Handler handler = previewHandler;
		if (resolution != null && handler != null) {
			// Cleared before delivery, so each request yields exactly one message.
			previewHandler = null;
			FrameConverter.getInstance().processFrame(data, resolution.x, resolution.y);
			// arg1 and arg2 carry the landscape width and height as set in cameraResolution.
			handler.obtainMessage(previewMessage, resolution.x, resolution.y, data).sendToTarget();
		}
	}

	@Override
	public synchronized void onAutoFocus(boolean success, Camera theCamera) {
		// Success is ignored; only the time counts, so a failed focus also waits the full
		// interval.
		focusing = false;
		lastFocusTime = System.currentTimeMillis();
	}

	/**
	 * Sets the size of the framing rectangle in view pixels. It may be called before the camera
	 * is open; the rectangle is worked out once the view and preview sizes are known.
	 */
	public synchronized void setManualFramingRect(int width, int height) {
		requestedFramingRectWidth = width;
		requestedFramingRectHeight = height;
		framingRect = null;
		framingRectInPreview = null;
	}

	/**
	 * The size of the view the framing rectangle is centred in.
	 */
	public synchronized void updateScreenResolution(Point resolution) {
		if (screenResolution == null || !screenResolution.equals(resolution.x, resolution.y)) {
			// new Point(resolution) copies the values, so later changes to the caller's Point have
			// no effect.
			screenResolution = new Point(resolution);
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	/**
	 * The rectangle to place the barcode in, centred in the view, or null while the camera has
	 * not been opened.
	 */
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			// cameraResolution is not used here, but it is required so getFramingRectInPreview can
			// scale the result.
			if (cameraResolution == null || screenResolution == null || screenResolution.x <= 0 || screenResolution.y <= 0) {
				return null;
			}
			int width = requestedFramingRectWidth;
			int height = requestedFramingRectHeight;
			if (width <= 0 || height <= 0) {
				// Example: a 720x1280 view with no request gives 720*7/8 = 630, a 630x630 square
				// at left 45 and top 325.
				width = Math.min(screenResolution.x, screenResolution.y) * 7 / 8;
				height = width;
			}
			// A requested size larger than the view is clamped to the view.
			width = Math.min(width, screenResolution.x);
			height = Math.min(height, screenResolution.y);
			int leftOffset = (screenResolution.x - width) / 2;
			int topOffset = (screenResolution.y - height) / 2;
			framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
		}
		return framingRect;
	}

	/**
	 * The framing rectangle in the coordinates of the preview frame after its 90 degree
	 * rotation, so as wide as the preview is high.
	 */
	public synchronized Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect frame = getFramingRect();
			if (frame == null) {
				return null;
			}
			// After rotation the frame's width is the camera's height. Example: a 1920x1080
			// preview becomes 1080 wide and 1920 high, and on a 720x1280 view the rectangle
			// 45,325,675,955 scales to 67,487,1012,1432 because integer division truncates.
			int previewWidth = cameraResolution.y;
			int previewHeight = cameraResolution.x;
			Rect rect = new Rect(frame);
			rect.left = rect.left * previewWidth / screenResolution.x;
			rect.right = rect.right * previewWidth / screenResolution.x;
			rect.top = rect.top * previewHeight / screenResolution.y;
			rect.bottom = rect.bottom * previewHeight / screenResolution.y;
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}

	/**
	 * A luminance source over the framing rectangle of a rotated preview frame, or null while
	 * the rectangle is unknown.
	 */
	public CropLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		if (rect == null) {
			return null;
		}
		// The rectangle is in rotated coordinates, so data, width and height must describe the
		// frame after its rotation.
		return new CropLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
	}
}
