/*
 * Finishes the history map screen on click, handing result code 7226 back to the activity that
 * started it.
 */
package com.torlelia.barcode;

import android.view.View;

final class HistoryMapCloseListener implements View.OnClickListener
{
  final HistoryMapActivity activity;

  HistoryMapCloseListener(HistoryMapActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View paramView)
  {
    this.activity.setResult(7226);
    this.activity.finish();
  }
}
