package com.torlelia.barcode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * This handler is responsible for running the process for decoding a frame into a barcode
 */

final class DecodeHandler extends Handler {

  private static final String logTag = DecodeHandler.class.getSimpleName();

  private final CaptureActivity activity;

  /**
   * One reader instance is kept for the handler's lifetime and reused for every frame.
   */
  private final MultiFormatReader reader = new MultiFormatReader();

  /**
   * Cleared by R.id.quit; once false, every later message, including queued decode requests, is
   * dropped.
   */
  private boolean running = true;

  DecodeHandler(CaptureActivity activity, Map hints) {
    this.reader.setHints(hints);
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message message) {
    if (!this.running) {
      return;
    }
    switch (message.what) {
      case R.id.decode:
        Log.d(logTag, "message" + message.obj);
        // obj carries the frame bytes, arg1 its width and arg2 its height, in the orientation
        // before rotation.
        this.rotateAndDecode((byte[])message.obj, message.arg1, message.arg2);
        break;
      case R.id.quit:
        this.running = false;
        // Stops the looper of the thread this handler runs on, ending that thread's message loop.
        Looper.myLooper().quit();
        break;
    }
  }

  /**
   * Rotates the frame by 90 degrees and tries to decode a barcode from it. If that fails and
   * inverted codes are enabled, the inverted image is tried as well.
   * 
   * @param data The image data.
   * @param width The image width.
   * @param height The image height.
   */
  private void rotateAndDecode(byte[] data, int width, int height) {

    Result rawResult = null;
    long start = System.currentTimeMillis();

    Log.d(logTag, "decoding started");
    // Rotates 90 degrees clockwise: pixel (x, y) moves to row x, column height - 1 - y of an image
    // that is height pixels wide. For a 4x3 frame, (0, 0) lands at index 2 and (3, 2) at index 9.
    // Only the first width*height bytes are written; any further bytes stay zero.
    byte[] rotatedData = new byte[data.length];
    for(int y = 0; y < height; y++) {
      for(int x = 0; x < width; x++) {
        rotatedData[x * height + height - y - 1] = data[x + y * width];
      }
    }
    Log.d(logTag, "image rotated");
    // the rotated image has width and height swapped
    CropLuminanceSource source = this.activity.getCameraManager().buildLuminanceSource(rotatedData, height, width);
    Log.d(logTag, "source built");
    // Without a luminance source no decode is tried and rawResult stays null.
    if (source != null) {
      BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
      try {
        rawResult = this.reader.decodeWithState(bitmap);
      } catch (ReaderException re) {
        // no barcode found
      } finally {
        // Runs after every attempt, whether the call returned or threw.
        this.reader.reset();
      }
    }

    // May be null; then a result is still computed but no message is sent.
    Handler handler = this.activity.getHandler();

    // A non-null result implies source was non-null, so the bitmap calls below have a source.
    if (rawResult != null) {
      long end = System.currentTimeMillis();
      Log.d(logTag, "Found barcode in " + (end - start) + " ms");
      if (handler != null) {
        // The receiver gets the result as obj and reads both images from the bundle under these
        // two keys.
        Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
        Bundle bundle = new Bundle();
        bundle.putParcelable("barcode_bitmap", source.toBitmap());
        bundle.putParcelable("barcode_color_image", source.toJpegBitmap());
        message.setData(bundle);
        message.sendToTarget();
      }
    } else {
      // The second attempt uses source.invert() and runs only when this preference is on and a source
      // was built; the preference defaults to off.
      boolean shouldInvert = PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("preferences_invert_codes", false);
      if (shouldInvert && source != null) {
        LuminanceSource inverted = source.invert();
        if (inverted != null) {
          BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(inverted));
          try {
            rawResult = this.reader.decodeWithState(bitmap);
          } catch (ReaderException re) {
            // ignore
          } finally {
            this.reader.reset();
          }
        }
        // Timing still counts from the start of the first attempt.
        if (rawResult != null) {
          long end = System.currentTimeMillis();
          Log.d(logTag, "Found barcode in " + (end - start) + " ms");
          if (handler != null) {
            Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            bundle.putParcelable("barcode_bitmap", source.toBitmap());
            bundle.putParcelable("barcode_color_image", source.toJpegBitmap());
            message.setData(bundle);
            message.sendToTarget();
          }
        } else {
          if (handler != null) {
            // Sent when neither attempt produced a result.
            Message message = Message.obtain(handler, R.id.decode_failed);
            message.sendToTarget();
          }
        }
      } else if (handler != null) {
        Message message = Message.obtain(handler, R.id.decode_failed);
        message.sendToTarget();
      }
    }
  }
}
