/*
 * Click handler for the history button. It opens HistoryContainerActivity by explicit class name,
 * with the extra "history_favorites" set to "history", and waits for a result on the capture
 * activity.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;

/**
 * History button of the capture toolbar. It opens the history screen for request 44786, whose
 * result 73782 makes CaptureActivity open it again.
 */
final class HistoryButtonListener implements View.OnClickListener {
	final CaptureActivity activity;

	HistoryButtonListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(activity, HistoryContainerActivity.class.getName());
		intent.putExtra("history_favorites", "history");
		activity.overridePendingTransition(0, 0);
		activity.startActivityForResult(intent, 44786);
	}
}
