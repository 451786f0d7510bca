/*
 * Shares text, an optional link and an optional picture on Twitter. It finds the first installed
 * app accepting the send whose package or activity name contains "twi" and targets it through a
 * chooser, writing the picture to a temporary JPEG for that app. Without such an app it passes the
 * web tweet URL, carrying only text and link, to UrlLauncher.openPage.
 */
package com.torlelia.barcode.actions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class TwitterShareAction extends BaseAction{
	
	/**
	 * Writes the bitmap as a quality-100 JPEG to temp.jpg at the external storage root, replacing
	 * the previous picture each time; returns null for a null bitmap, and the file object even
	 * when writing failed.
	 */
	private static File saveBitmapToTemp(Bitmap bm){
		File file = null;
		if (bm != null){
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
	
			file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp" +".jpg");
			try {
				file.createNewFile();
				FileOutputStream fo = new FileOutputStream(file);
				fo.write(bytes.toByteArray());
				fo.close();
			}catch (Exception e) {
				System.out.println(e.toString());
				e.printStackTrace();
			}
		}
		return file;
  }
	
	
	public static boolean shareOnTwitter(Context context, String subject, String text, String url, Bitmap pic) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
  	// With a picture the type becomes image/jpeg, so the app search below lists apps that accept
  	// images rather than plain text.
  	boolean hasimage = false;
		if (pic != null){
  		share.setType("image/jpeg");
  		hasimage = true;
		}
  	String urlText = (text == null ? "" : text);
  	List<ResolveInfo> filteredShareList = null;
		List<ResolveInfo> resInfo = null;

	  PackageManager pm = context.getPackageManager();
    resInfo = pm.queryIntentActivities(share, 0);
    if (!resInfo.isEmpty()) {
        for (ResolveInfo info : resInfo) {
            if (info.activityInfo.packageName.toLowerCase().contains("twi") || info.activityInfo.name.toLowerCase().contains("twi")) {
                share.putExtra(Intent.EXTRA_SUBJECT, subject);
                // Text and link are joined by a newline, e.g. "hi" and "u" give "hi\nu"; a null
                // text counts as empty.
                if (url != null) share.putExtra(Intent.EXTRA_TEXT, urlText + "\n" + url);
                else share.putExtra(Intent.EXTRA_TEXT, urlText);
                if (hasimage) share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(saveBitmapToTemp(pic)));
                share.setPackage(info.activityInfo.packageName);
                if (filteredShareList == null) {
                	filteredShareList = new ArrayList<ResolveInfo>();
                }
                filteredShareList.add(info);
                break;
            }
        }
        if (filteredShareList == null || filteredShareList.isEmpty()) {
  				String twitterurl = "https://twitter.com/intent/tweet?text=";
  				twitterurl +=  Uri.encode(urlText);
  				// E.g. text "hi" and url "u" give ...tweet?text=hi&url=u, each encoded; the picture
  				// is not sent on this path.
  				if (url != null) twitterurl += "&url=" + Uri.encode(url);
	    		UrlLauncher.openPage(context, twitterurl);
        } else {
          	share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          	context.startActivity(Intent.createChooser(share, "Select"));
        }
    }
		// Always true, even when no app accepts the send and nothing is opened.
		return true;
	}


}
