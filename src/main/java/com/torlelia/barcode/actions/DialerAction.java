package com.torlelia.barcode.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class DialerAction extends BaseAction{
	
	
	
	/**
	 * Opens the dialer with number filled in without placing the call; returns false if starting it
	 * throws.
	 */
	public static boolean dialNumber(Context context, String number) {
		boolean result = true;
		try {
			context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
}
