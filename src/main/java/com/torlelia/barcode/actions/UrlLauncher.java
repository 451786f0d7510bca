package com.torlelia.barcode.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torlelia.barcode.AppPreferences;
import com.torlelia.barcode.InternalBrowserActivity;

public final class UrlLauncher extends BaseAction{
	
	
	/**
	 * Opens a url. market:, fb:, evernote: and other links whose scheme is not http or https go
	 * straight to the app that handles them; web pages open in InternalBrowserActivity, reusing
	 * the caller if it is one, unless the default-browser preference is set. A null or empty url
	 * is ignored.
	 */
	public static void openUrl(Context context, String url) {
		if (url == null || "".equals(url.trim())) {
			return;
		}
		url = url.trim();
		String lower = url.toLowerCase();
		if (lower.startsWith("market:") || lower.startsWith("fb:") || lower.startsWith("evernote:")
				|| (lower.matches("[a-z0-9]{2,}://.*") && !lower.startsWith("http://") && !lower.startsWith("https://"))) {
			openView(context, url);
			return;
		}
		if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
			url = "http://" + url;
		}
		openPage(context, url);
	}

	/**
	 * Opens a web page as given: in InternalBrowserActivity, reusing the caller if it is one,
	 * unless the default-browser preference is set.
	 */
	static void openPage(Context context, String url) {
		AppPreferences prefs = new AppPreferences(context);
		// With the default-browser preference set, web pages also go through openView.
		if (!prefs.isDefaultBrowser()){
			if (context instanceof InternalBrowserActivity){
				((InternalBrowserActivity) context).loadPage(url);
			} else {
				Intent intent = new Intent(context, InternalBrowserActivity.class);
				// NEW_TASK is needed because the context may not be an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("urlString", url);
				context.startActivity(intent);
			}
		}
		else{
			openView(context, url);
		}
	}

	private static void openView(Context context, String url) {
		// Any failure, such as no app handling the scheme, is caught and only printed, so callers
		// never see it.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		} catch(Exception e){
			e.printStackTrace();
			System.out.println(e.toString());
		}
	}
}
