package com.torlelia.barcode.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.TextView;

import com.google.zxing.Result;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.result.ParsedResult;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class UrlResolver extends AsyncTask<String, Void, String> {

	private final String headerName = "User-Agent";
	private final String userAgent = "SCANNER_NOSTAT; android";
	private Context context;
	private TextView textView = null;
	private Result parser = null;
	private String originalUrl = null;
	private String facebookUrl = null;
	private String evernoteUrl = null;
	private String marketUrl = null;
	private boolean marketRedirect = false;
	private Bitmap bitmap = null;
	private File cacheFile = null;
	private Boolean boolFlagOne = false;
	private Boolean boolFlagTwo = false;
	private ParsedResult resultHandler = null;
	private DbManager store;
	/**
	 * Holds the last value returned by resolveAndSave, so callers can read it after the task runs.
	 */
	public String resolvedUrl = "";

	public UrlResolver() {; }


	public final void setContext(final Context context) {
		this.context = context;
	}


	public final void setResultHandler(final ParsedResult resultHandler) {
		this.resultHandler = resultHandler;
	}
	
	public final void setStore(final DbManager store) {
		this.store = store;
	}

	// returns 'true' if Facebook app is installed
	private Boolean isFacebookInstalled() {
		Boolean okay = false;
		// getApplicationInfo throws NameNotFoundException when the package is absent, which leaves
		// okay false.
		try { context.getPackageManager().getApplicationInfo("com.facebook.katana", 0); okay = true; }
		catch(PackageManager.NameNotFoundException e) { ; }
		return okay;
	}

	// returns 'true' if Evernote app is installed
	private Boolean isEvernoteInstalled() {
		Boolean okay = false;
		try { context.getPackageManager().getApplicationInfo("com.evernote", 0); okay = true; }
		catch(PackageManager.NameNotFoundException e) { ; }
		return okay;
	}


	// main method for resolving URLs
	private String resolveUrl(final String originalUrl) {
		String result = null;
		if(originalUrl != null) {
			String newUrl = originalUrl;
			// loopBlocker allows five attempts; the sixth pass breaks out.
			int loopBlocker = 0; result = "";
			while(true) {
				loopBlocker += 1;
				try {
					if(loopBlocker > 5) {
						break;
					}
					URL url = new URL(newUrl);
					URLConnection connection = url.openConnection();
					connection.addRequestProperty(headerName, userAgent);
					// For a chain a -> b with no further redirect, pass one sets result to b. Pass
					// two gets null, keeps b and breaks on the match. With no redirect at all,
					// result stays empty, newUrl becomes empty, and the next new URL throws into
					// the catch below.
					URL resultUrl = followRedirects(connection);
					if(resultUrl != null) { result = resultUrl.toString(); }
					if(newUrl.trim().toUpperCase().equals(result.trim().toUpperCase())) {
						break;
					}
					newUrl = result;
				}
				catch(Exception e) {
					if(marketRedirect) {
						return this.marketUrl;
					} else if(evernoteUrl != null && !"".equals(evernoteUrl)) {
						return evernoteUrl;
					}
					else {
						return facebookUrl;
					}
				}
			}
			if(result.equals("")) {
				result = newUrl;
			}
		}
		return result;
	}


	// save the resolved URL in the database
	private String resolveAndSave(final String... args) {
		// args[0] is the URL to resolve; args[1], when present, is the history record id parsed
		// below.
		ProfileSession.headRequestPending = false;
		originalUrl = args[0];
		String url = resolveUrl(args[0]);
		if(url != null) {
			if(facebookUrl != null && ! "".equals(facebookUrl)) {
				if( ! isFacebookInstalled()) {
					// open Facebook links in the browser
					url = url.replace("fb://profile/", "http://www.facebook.com/").replace("fb://", "http://www.facebook.com/");
				}
			}
			if(evernoteUrl != null && ! "".equals(evernoteUrl)) {
				if(url.startsWith("http://"))
					url = url.replace("http://", "");
				if(url.startsWith("https://"))
					url = url.replace("https://", "");
				if( ! isEvernoteInstalled()) {
					// open Evernote links in the browser
					url = url.replace("evernote:///view/", "https://www.evernote.com/view.jsp?#n=");
				}
			}
			// Saving needs a resolved value longer than one character and a store. The subtitle
			// and the record are updated only when args[1] parses as a long.
			if(url.length() > 1 && store != null) {
				try {
					long result_id = Long.parseLong(args[1]);
					resultHandler.setSubtitle(url);
					store.updateContent(result_id, url);
				} catch (Exception e) { ; /* if storing fails, we get the URL and keep going */ }
			}
		}
		else {
			url = originalUrl;
		}
		this.resolvedUrl = url;
		return url;
	}


	// follow one redirect manually
	private URL followRedirects(URLConnection conn) throws IOException {

		// Follows at most one hop. Returns the redirect target, or null when the first response is
		// not a redirect or the connection is not HTTP.
		URL inputUrl, nextUrl;
		nextUrl = inputUrl = null;
		int maxRedirects = 5;
		int redirectCount = 0;

		boolean redirect = false;
		// The loop runs at most once: a non-redirect status or a non-HTTP connection breaks out, a
		// valid hop sets redirect, and anything else throws.
		while( ! redirect) {
			if(conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).setInstanceFollowRedirects(false);
			}
			if(conn instanceof HttpURLConnection) {
				HttpURLConnection httpConn = (HttpURLConnection) conn;
				int response = httpConn.getResponseCode();
				// Only 300 to 303, 305 and 307 count as redirects; 304, 306, 308 and any status
				// outside 3xx return nextUrl as null.
				if(response < 300 || response > 307 || response == 306 || response == 304) {
					break;
				}
				inputUrl = httpConn.getURL();
				String strUrl = httpConn.getHeaderField("Location");
				if(strUrl != null) {
					// strip a duplicated scheme prefix
					if(strUrl.toLowerCase().startsWith("http:// https://")) {
						strUrl = strUrl.replaceFirst("http:// ", "");
					} else if(strUrl.toLowerCase().startsWith("http:// http://")) {
						strUrl = strUrl.replaceFirst("http:// ", "");
					}
					if(strUrl.toLowerCase().startsWith("http://https://")) {
						strUrl = strUrl.replaceFirst("http://", "");
					} else if(strUrl.toLowerCase().startsWith("http://http://")) {
						strUrl = strUrl.replaceFirst("http://", "");
					}
					if(strUrl.toLowerCase().startsWith("https:// https://")) {
						strUrl = strUrl.replaceFirst("https:// ", "");
					} else if(strUrl.toLowerCase().startsWith("https:// http://")) {
						strUrl = strUrl.replaceFirst("https:// ", "");
					}
					if(strUrl.toLowerCase().startsWith("https://https://")) {
						strUrl = strUrl.replaceFirst("https://", "");
					} else if(strUrl.toLowerCase().startsWith("https://http://")) {
						strUrl = strUrl.replaceFirst("https://", "");
					}
					// Each app target marks the result consumed and starts a HeadRequestTask on
					// the original URL before new URL is attempted.
					if (strUrl.toLowerCase().startsWith("fb://")) {
						facebookUrl = strUrl;
						resultHandler.markConsumed();
						HeadRequestTask task = new HeadRequestTask();
						task.execute(originalUrl);
					}
					if (strUrl.toLowerCase().startsWith("market://")) {
						marketRedirect = true;
						marketUrl = strUrl;
						resultHandler.markConsumed();
						HeadRequestTask task = new HeadRequestTask();
						task.execute(originalUrl);
					}
					if (strUrl.toLowerCase().startsWith("evernote:///view/") || strUrl.toLowerCase().startsWith("http://evernote:///view/")) {
						evernoteUrl = strUrl;
						resultHandler.markConsumed();
						HeadRequestTask task = new HeadRequestTask();
						task.execute(originalUrl);
					}
					// The Location value is resolved against the current URL. A scheme with no URL
					// handler throws MalformedURLException out of this method.
					nextUrl = new URL(inputUrl, strUrl);  // allow relative URLs
				}

				httpConn.disconnect();

				// A redirect status without a Location header, or a target that is not http or
				// https, throws SecurityException, which resolveUrl's catch handles like any other
				// failure.
				if((redirectCount < maxRedirects) && (nextUrl != null) && (nextUrl.getProtocol().equals("http") || nextUrl.getProtocol().equals("https"))) {
					try { conn = nextUrl.openConnection(); }
					catch(Exception e) { ; }
					redirectCount += 1;
					redirect = true;
				}
				else {
					// it would appear we have a security violation
					throw(new SecurityException("illegal URL redirect"));
				}
			} else {
				break;
			}
		}
		return nextUrl;
	}


	@Override
	protected final String doInBackground(final String... args) {
		return resolveAndSave(args);
	}


	@Override
	protected final void onPostExecute(final String url) {
		// Runs on the main thread: it sets both reload flags on ProfileSession, then shows the URL
		// and runs the result's action with argument 0.
		ProfileSession.reloadHistory = true;
		ProfileSession.reloadHistoryMap = true;
		resultHandler.setSubtitle(url);
		resultHandler.refreshText(context);
		resultHandler.performAction(context, 0);
	}

}
