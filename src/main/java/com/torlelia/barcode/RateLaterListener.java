/*
 * Saves RATE_AT_START_NUMBER through the DbManager singleton and only then dismisses the dialog,
 * so the stored value is in place before the dialog closes.
 */
package com.torlelia.barcode;

import android.content.DialogInterface;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVar;
import com.torlelia.barcode.dao.GlobalVarKey;

/**
 * Later button of the rate prompt; it postpones the prompt instead of rating.
 */
final class RateLaterListener  implements DialogInterface.OnClickListener {
	final CaptureActivity activity;

	RateLaterListener(CaptureActivity activity) {
		this.activity = activity;
	}

	/**
	 * which is not read, so any button wired to this listener does the same.
	 */
	public final void onClick(DialogInterface dialog, int which) {
    	// move the rate-at-start threshold ten starts ahead
		int additionalCount = 10;
		// Saved as a string, e.g. startCount 7 gives "17".
		String value = String.valueOf(SplashScreen.startCount + additionalCount);
    	GlobalVar globalVar = new GlobalVar(GlobalVarKey.RATE_AT_START_NUMBER, value); 
    	// The application context is passed rather than the activity.
    	DbManager dbm = DbManager.getInstance(activity.getApplicationContext());
		dbm.saveGlobalVar(globalVar);
		
    	dialog.dismiss();
	}

}
