/*
 * Closes the forgot-password activity when any button of the dialog it is attached to is clicked,
 * whatever its index.
 */
package com.torlelia.barcode;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {

  final ForgotPasswordActivity activity;

  FinishOnClickListener(ForgotPasswordActivity activity) {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which) {
      activity.finish();
  }

}
