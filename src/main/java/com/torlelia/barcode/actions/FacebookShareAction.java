/*
 * Shares text on Facebook. It looks for an installed app that accepts plain-text sends and whose
 * package or activity name contains "face", and targets it through a chooser. Without such an app
 * it passes the web sharer URL to UrlLauncher.openPage instead.
 */
package com.torlelia.barcode.actions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class FacebookShareAction extends BaseAction{
	
	
	public static boolean shareOnFacebook(Context context, String subject, String text) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
  	List<ResolveInfo> filteredShareList = null;
		List<ResolveInfo> resInfo = null;

	  PackageManager pm = context.getPackageManager();
    resInfo = pm.queryIntentActivities(share, 0);
    // If no app accepts the send at all, neither branch runs and nothing is opened.
    if (!resInfo.isEmpty()) {
        for (ResolveInfo info : resInfo) {
            // Matching ignores case and stops at the first hit, so the list holds at most one
            // entry and only that app's package is set on the intent.
            if (info.activityInfo.packageName.toLowerCase().contains("face") || info.activityInfo.name.toLowerCase().contains("face")) {
                share.putExtra(Intent.EXTRA_SUBJECT, subject);
                share.putExtra(Intent.EXTRA_TEXT, text);
                share.setPackage(info.activityInfo.packageName);
                if (filteredShareList == null) {
                	filteredShareList = new ArrayList<ResolveInfo>();
                }
                filteredShareList.add(info);
                break;
            }
        }
        if (filteredShareList == null || filteredShareList.isEmpty()) {
  				String url = "https://www.facebook.com/sharer/sharer.php?u=";
  				// text is appended, encoded, as the u parameter.
  				url +=  Uri.encode(text == null ? "" : text);
	    		UrlLauncher.openPage(context, url);
        } else {
          	share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          	context.startActivity(Intent.createChooser(share, "Select"));
        }
    }
		// True is returned in every case, including when nothing was launched.
		return true;
	}
	


}
