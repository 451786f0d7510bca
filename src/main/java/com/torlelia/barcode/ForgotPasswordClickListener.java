/*
 * Forwards any view click to ForgotPasswordActivity.submitRequest for the activity it was built
 * with, ignoring which view was clicked.
 */
package com.torlelia.barcode;

import android.view.View;

final class ForgotPasswordClickListener implements View.OnClickListener {

  final ForgotPasswordActivity activity;

  ForgotPasswordClickListener(ForgotPasswordActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View view) {
      ForgotPasswordActivity.submitRequest(activity);
  }

}
