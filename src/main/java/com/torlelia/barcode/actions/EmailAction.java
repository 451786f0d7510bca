/*
 * Opens a mail app with recipients, subject, body and an optional attached file by building a
 * mailto URI; returns false if any step throws.
 */
package com.torlelia.barcode.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public final class EmailAction extends BaseAction{
	
	public static boolean sendEmail(Context context, String[] recipientsAddress, String subject, String body, File attachment) {
		boolean result = true;
		try {
			Intent sendEmail = new Intent(Intent.ACTION_VIEW);
			sendEmail.setType("message/rfc822");
			String rec = "";
			if (recipientsAddress != null){
				// Joins the non-null, non-empty addresses with commas, e.g. {"a@x", null, "b@y"}
				// gives "a@x,b@y"; the addresses go into the URI unencoded.
				for (String recipient : recipientsAddress){
					if (recipient != null && !"".equals(recipient)){
						if ((rec == null) || ("".equals(rec))){
							rec = recipient;
						}else rec += "," + recipient;
					}
				}
			}
			// Subject and body go into the mailto URI encoded, with null treated as empty.
			sendEmail.setData(Uri.parse("mailto:" + rec + "?subject=" + Uri.encode(subject == null ? "" : subject) + "&body=" + Uri.encode(body == null ? "" : body)));
			sendEmail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The attachment travels as a file URI in EXTRA_STREAM, separate from the mailto data.
			if (attachment != null) sendEmail.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
			context.startActivity(sendEmail);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

}
