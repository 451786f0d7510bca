/*
 * Handles the download-complete broadcast for the internal browser: it unregisters itself, looks
 * up the activity's download by id in the download manager, toasts success or failure with the
 * file name, and closes the activity.
 */
package com.torlelia.barcode;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

final class DownloadCompleteReceiver extends BroadcastReceiver {
	final InternalBrowserActivity activity;

	DownloadCompleteReceiver(InternalBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Unregistering comes before the action check, so the receiver reacts to one broadcast
		// only, whatever its action.
		activity.unregisterReceiver(activity.downloadReceiver);
		if ("android.intent.action.DOWNLOAD_COMPLETE".equals(intent.getAction())) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(new long[] { activity.downloadId });
			Cursor c = activity.downloadManager.query(query);
			// If no row matches the download id, no toast is shown and the activity stays open.
			if (c.moveToFirst()) {
				int status = c.getInt(c.getColumnIndex("status"));
				// Any status but success, including pending or paused, reports failure.
				if (DownloadManager.STATUS_SUCCESSFUL == status) {
					Toast.makeText(
									context,
									activity.getString(R.string.ib_download_toast_prefix)
											+ " "
											+ activity.fileName
											+ " "
											+ activity
													.getString(R.string.ib_download_toast_sufix_end),
									Toast.LENGTH_LONG).show();
					activity.finish();
				} else {
					Toast.makeText(
									context,
									activity.getString(R.string.ib_download_toast_prefix)
											+ " "
											+ activity.fileName
											+ " "
											+ activity
													.getString(R.string.ib_download_toast_sufix_fail),
									Toast.LENGTH_LONG).show();
					activity.finish();
				}
			}
		}
	}
}
