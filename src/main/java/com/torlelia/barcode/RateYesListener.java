/*
 * Stores the opt-out value before anything else, so the prompt stays off even if the store page
 * cannot be opened; only then does it close the dialog and launch the page.
 */
package com.torlelia.barcode;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVar;
import com.torlelia.barcode.dao.GlobalVarKey;

/**
 * Yes button of the rate prompt: opens the app's store page and stops later prompts.
 */
final class RateYesListener implements DialogInterface.OnClickListener {
	final CaptureActivity activity;

	RateYesListener(CaptureActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// -1 is what SplashScreen reads when no threshold is stored, so no later start matches it
		GlobalVar globalVar = new GlobalVar(GlobalVarKey.RATE_AT_START_NUMBER, String.valueOf(-1));
		DbManager dbm = DbManager.getInstance(activity.getApplicationContext());
		dbm.saveGlobalVar(globalVar);

		dialog.dismiss();

		// The package name comes from the running activity, so the URI always names this app;
		// startActivity throws ActivityNotFoundException when no installed app handles the market
		// scheme.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
		activity.startActivity(intent);
	}

}
