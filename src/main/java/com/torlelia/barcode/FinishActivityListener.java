/*
 * Finishes the wrapped activity from any of three triggers: a cancelled dialog, a click on any
 * dialog button, or being run as a Runnable, so one instance serves all three.
 */
package com.torlelia.barcode;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Simple listener that finishes the given activity.
 *
 */
public final class FinishActivityListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, Runnable {

  private final Activity activity;
  public FinishActivityListener(Activity activity) {
    this.activity = activity;
  }
  public final void onCancel(DialogInterface dialog) {
	  activity.finish(); 
  }
  public final void onClick(DialogInterface dialog, int which) {
	  activity.finish();
  }
  public final void run() {
    activity.finish();
  }
}
