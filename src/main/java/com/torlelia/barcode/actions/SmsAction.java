/*
 * Opens a messaging app through a chooser, prefilled with the text and the joined recipient
 * numbers; returns false if any step throws.
 */
package com.torlelia.barcode.actions;

import android.content.Context;
import android.content.Intent;

public final class SmsAction extends BaseAction{
	
	public static boolean sendSms(Context context, String[] recipientsPhone, String text) {
		boolean result = true;
		try {
			Intent sendSms = new Intent(Intent.ACTION_VIEW); 
			sendSms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sendSms.putExtra("sms_body", text);
			String recipients = "";
			if (recipientsPhone != null){
				// An empty array throws here and ends in a false result; otherwise the numbers are
				// joined with semicolons.
				String recipient = recipientsPhone[0];
				if (recipientsPhone.length > 1){
					for (int i=1; i < recipientsPhone.length; i++){
						recipient += ";" + recipientsPhone[i];
					}
				}
				// Slashes and dashes are stripped from the joined string, e.g. {"555-12/34",
				// "777"} becomes "5551234;777".
				recipient = recipient.replaceAll("/", "");
				recipient = recipient.replaceAll("-", "");
				recipients = recipient;
			}
			sendSms.putExtra("address", recipients);
			sendSms.setType("vnd.android-dir/mms-sms");
			context.startActivity(Intent.createChooser( sendSms, "Send SMS"));
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

}
