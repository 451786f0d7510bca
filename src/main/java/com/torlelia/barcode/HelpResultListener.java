/*
 * On a view click, sets result code 7226 on the help activity, then finishes it so that code is
 * returned.
 */
package com.torlelia.barcode;

import android.view.View;

final class HelpResultListener implements View.OnClickListener {

  final HelpActivity activity;

  HelpResultListener(HelpActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View view) {
	  activity.setResult(7226);
      activity.finish();
  }

}
