/*
 * Runs in the background to collect every activity that answers ACTION_MAIN with
 * CATEGORY_LAUNCHER, and passes each one's application label and package name to the activity's
 * addApplication. Back on the UI thread, it fills the activity's list from appTitles and dismisses
 * the activity's progress dialog.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

final class InstalledAppsLoader extends AsyncTask<Object, Integer, Object> {
	final ApplicationBarcode activity;

	InstalledAppsLoader(ApplicationBarcode activity) {
	    this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... args) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		final PackageManager pm = activity.getApplicationContext()
										  .getPackageManager();
		List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(
				mainIntent, 0);

		// Both lists are cleared before they are refilled, so running the task again does not add
		// duplicate entries.
		activity.appTitles.clear();
		activity.appIds.clear();

		for (ResolveInfo resolveInfo : pkgAppsList) {
			String currentTitle = resolveInfo.activityInfo.applicationInfo
					.loadLabel(pm).toString();

			String currentId = resolveInfo.activityInfo.packageName;
			activity.addApplication(currentTitle, currentId);
		}

		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((Void) result);

		// onPostExecute runs on the UI thread, so the list adapter and views are set up here
		// rather than in doInBackground.
		activity.setListAdapter(new ArrayAdapter<String>(activity
				.getApplicationContext(), R.layout.list_item,
				activity.appTitles.toArray(new String[0])));

		ListView lv = activity.getListView();
		lv.setDivider(activity.getResources().getDrawable(
				R.drawable.divider));
		lv.setTextFilterEnabled(true);

		if (Build.VERSION.SDK_INT >= 14) {
			lv.setSelector(R.drawable.list_item_selector);
		}
		this.activity.progressDialog.dismiss();
	}
}
