/*
 * Dialog button listener that just cancels the dialog it was clicked in.
 */
package com.torlelia.barcode.actions;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {

  public final void onClick(DialogInterface dialog, int which) {
  	dialog.cancel();
  }

}
