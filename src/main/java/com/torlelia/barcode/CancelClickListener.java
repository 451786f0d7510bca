/*
 * On click, ends the history container activity with result code 7226, which the caller receives
 * in onActivityResult.
 */
package com.torlelia.barcode;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    final HistoryContainerActivity activity;

    CancelClickListener(final HistoryContainerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.setResult(7226);
        activity.finish();
    }
}
