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

/** 
 * Task that will try to follow the HTTP redirects and return the effective URL 
 * */
public final class UrlResolveTask extends AsyncTask<String, Void, String> {

	/**
	 * Only the first connection of each resolve round carries this header; connections that
	 * followRedirects opens for redirect targets do not.
	 */
	private final String userAgentHeader = "User-Agent";
	private final String statsAgent = "TORLELIA_NOSTAT; android";	
	private TextView outputView = null;
	private Result scanResult = null;
	private String requestUrl = null;
	/**
	 * These four are filled by followRedirects when a Location header names an app scheme, and are
	 * read later by resolveUrl's failure path and by resolveAndApply; they are never reset, so a
	 * task instance is meant to run once.
	 */
	private String facebookUrl = null;
	private String evernoteUrl = null;
	private String marketUrl = null;
	private boolean marketRedirect = false;
	private Bitmap bitmap = null;
	private File tempFile = null;
	private Boolean facebookInstalled = false;
	private Boolean evernoteInstalled = false;
	private Context context = null;
	
	private DbManager historyStore = null;
    private ParsedResult resultHandler;
    private ParsedResult resultCallback = null;
	
	/** 
	 * Default constructor.
	 * */
	public UrlResolveTask() {
		super();

	}
	
	
	/**
	 * Helper method to determine if Facebook is installed or not
	 * */
	private Boolean isFacebookInstalled() {
		try {
			context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			return true;
		} catch( PackageManager.NameNotFoundException e ){
			return false;
		}
	}
	
	/**
	 * Helper method to determine if Evernote is installed or not
	 * */
	private Boolean isEvernoteInstalled() {
		try {
			context.getPackageManager().getApplicationInfo("com.evernote", 0);
			return true;
		} catch( PackageManager.NameNotFoundException e ){
			return false;
		}
	}
	
	/**
	 * Helper method to determine if Facebook is installed or not
	 * */
	public static Boolean isFacebookInstalled(Context context) {
		try {
			context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			return true;
		} catch( PackageManager.NameNotFoundException e ){
			return false;
		}
	}	

	/**
	 * Helper method to determine if Evernote is installed or not
	 * */
	public static Boolean isEvernoteInstalled(Context context) {
		try {
			context.getPackageManager().getApplicationInfo("com.evernote", 0);
			return true;
		} catch( PackageManager.NameNotFoundException e ){
			return false;
		}
	}	
	
	
	
	/**
	 * Set the context used for the app checks and the result refresh
	 * 
	 * */
	public final void setContext(Context context) {
		this.context = context;
	}
	
	
	/**
	 * Set the textview that shows the resolved URL
	 * 
	 * */
	public final void setTextView(TextView outputView) {
		this.outputView = outputView;
	}
	
	
	/**
	 * Required to update the URL history
	 * 
	 * */
	public final void setResultHandler(ParsedResult resultHandler) {
		this.resultHandler = resultHandler;
	}
	
	
	/**
	 * Required to update the URL history
	 * 
	 * */
	public final void setHistoryStore(DbManager historyStore) {
		this.historyStore = historyStore;
	}	

	/**
	 * Required to update the shown result
	 * 
	 * */
	public final void setResultCallback(ParsedResult resultCallback) {
		this.resultCallback = resultCallback;
	}	
	
	
	/**
	 * Run the task in a background thread
	 * 
	 * */
	@Override
	protected final String doInBackground(final String... args) {
        // args[0] is the URL to resolve; args[1], if present, is the history row id as a decimal
        // string.
        return resolveAndApply(args);
	}
	
	
	/** 
	 * The system calls this to perform work in the UI thread and delivers the result from doInBackground()
	 * 
	 * */
	@Override
	protected final void onPostExecute(String result) {
		
		// With no output view nothing is shown, not even through resultCallback.
		if (outputView != null && result != null) {
			
			// set the result in the view
			if (resultCallback != null) {
				resultCallback.setSubtitle(result);
				resultCallback.refreshText(context);
			}
			outputView.setText(result);
		}
	}
	
	
	/** 
	 * The last resolved URL
	 * */
	public String resultUrl = "";

	/** 
	 * Resolve the URL and apply the app-specific changes
	 * 
	 * */
	private String resolveAndApply(final String... args) {

		// keep the original URL as fallback
        this.requestUrl = args[0];
        
        // process the request to follow redirects
        String result = resolveUrl(args[0]);
        
        // now apply URL change (Facebook and Evernote only)
        if (result != null) {
        	
        	// FACEBOOK
        	// if there is a facebook redirect and the app is not installed, we use a http URL.
        	if (facebookUrl != null && !"".equals(facebookUrl) ) {
        		if(!isFacebookInstalled()) {
        			result = result.replace("fb://profile/", "http://www.facebook.com/");
        			result = result.replace("fb://", "http://www.facebook.com/");
        		}
        	}
        	// EVERNOTE
        	if (evernoteUrl != null && !"".equals(evernoteUrl) ) {
							
	        	// 1. cut off the http(s) prefix
				String webPrefix = "http://";
				String webPrefixSecure = "https://";
		        if (result.startsWith(webPrefix)) {
		        	result = result.replace(webPrefix, "");
		        }
		        
				if (result.startsWith(webPrefixSecure)) {
		        	result = result.replace(webPrefixSecure, "");
		        }               		
		        
		        // 2. without the app, point to the Evernote web view
				if (!isEvernoteInstalled()) {
					result = result.replace("evernote:///view/", "https://www.evernote.com/view.jsp?#n=");
				}
        	}
			 
			// 3. final step is store in the DB
			if (result.length() > 1) {
				// only update URL if it is longer than 1
				if (historyStore != null) {
					try {
						// A missing args[1] or a non-numeric one throws here and is swallowed, so
						// neither the subtitle nor the stored row changes.
						long id = Long.parseLong(args[1]);
						    
						resultHandler.setSubtitle(result);
						
	            		historyStore.updateContent(id, result);
					}	
					catch(Exception e) {
						// no valid row id given, nothing to update
					}
				}                        
			}
		}
		else {
			// A null resolve result falls back to the request URL with no app rewrite and no
			// history update.
			result = requestUrl;
		}

		resultUrl = result;
		return result;
	}
	
		
	/** 
	 * Follow the HTTP redirects and return the effective URL
	 * 
	 * */
	private String resolveUrl(String startUri) {
		
	   	// Each round follows one hop through followRedirects; resolving stops when the URL no
	   	// longer changes or after 5 rounds. A→B→C then C answering 200 takes three rounds and
	   	// returns C.
	   	final int maxRedirects = 5;
		String result = "";

		if (startUri != null) {
			int i = 0;
			while (true) {
				i++;
				try {	
					if (i <= maxRedirects) {
						URL url = new URL(startUri);					
						URLConnection connection = url.openConnection();	
						connection.addRequestProperty(userAgentHeader, statsAgent);			
						
						// follow the redirects manually
						URL finalUrl = followRedirects(connection);
						
						// Null means the response was not a redirect, so result keeps the previous
						// hop.
						if (finalUrl != null) {
							result = finalUrl.toString();
						}

						// repeat until the URL no longer changes
						if(!startUri.trim().toUpperCase().equals(result.trim().toUpperCase())) {
							startUri = result;	
							continue;
						}
					}
					
					if (result.equals("")) {
						result = startUri;
					}

					return result;
				} catch (Exception e) {
					// fall back to an app-specific redirect target
					if (marketRedirect) {
						return marketUrl;
					}
					if(evernoteUrl != null && !"".equals(evernoteUrl)) {
						return evernoteUrl;
					}					
					return facebookUrl;
				}
			} 				
		}
		else {
			return startUri;
		}
	}		
	
	
	/** 
	 * Follow a single HTTP redirect and record app-specific targets (Market, Facebook, Evernote)
	 * 
	 * */
	private URL followRedirects(URLConnection connection) throws IOException {
		// Handles exactly one hop: returns null for a non-redirect response or a connection that is
		// not HTTP, the absolute target
		// for a redirect, and throws SecurityException when the Location is missing or is not http
		// or https.
		URL newUrl = null;
		int redirects = 0;
		boolean redirected = false;
		
		while (!redirected) {						
			// only works for http redirects
			if(connection instanceof HttpURLConnection){
				((HttpURLConnection)connection).setInstanceFollowRedirects(false);
			}

			if (!(connection instanceof HttpURLConnection)) {
				break;
			}

			HttpURLConnection httpUrlConnection = (HttpURLConnection) connection;
			int responseCode = httpUrlConnection.getResponseCode();
			
			// Only 300–303, 305 and 307 count as redirects; 304, 306 and everything outside
			// 300–307 end the hop.
			if (responseCode < 300 || responseCode > 307 || responseCode == 306 || responseCode == 304) {
				break;
			}

			URL url = httpUrlConnection.getURL();					
			String location = httpUrlConnection.getHeaderField("Location");
			
			if (location != null) {
	    		if (location.toLowerCase().startsWith("http:// https://") || location.toLowerCase().startsWith("http:// http://")) {
	    			location = location.replaceFirst("http:// ", "");
	    		}
	    		if (location.toLowerCase().startsWith("http://https://") || location.toLowerCase().startsWith("http://http://")) {
	    			location = location.replaceFirst("http://", "");
	    		}
	    		if (location.toLowerCase().startsWith("https:// https://") || location.toLowerCase().startsWith("https:// http://")) {
	    			location = location.replaceFirst("https:// ", "");
	    		}
	    		if (location.toLowerCase().startsWith("https://https://") || location.toLowerCase().startsWith("https://http://")) {
	    			location = location.replaceFirst("https://", "");
	    		}
	    		
	    		// FACEBOOK
	    		if (location.toLowerCase().startsWith("fb://")) {
					facebookUrl  = location;
					resultCallback.markConsumed();
					ProfileSession.headRequestPending = true;
	    		}			    		
	    		
	    		// EVERNOTE
	    		if (location.toLowerCase().startsWith("evernote:///view/") || location.toLowerCase().startsWith("http://evernote:///view/") ) {
	    			evernoteUrl  = location;
    				resultCallback.markConsumed();
    				ProfileSession.headRequestPending = true;
	    		}			    		
	    		
	    		// MARKET
				if (location.toLowerCase().startsWith("market://")) {
					marketRedirect = true;
					marketUrl = location;
					resultCallback.markConsumed();
					ProfileSession.headRequestPending = true;
				}
				newUrl = new URL(url, location);						
			}
			else {
				newUrl = null;
			}
			
			httpUrlConnection.disconnect();
			
			if (newUrl == null || !newUrl.getProtocol().equals("http") && !newUrl.getProtocol().equals("https") || redirects >= 5) {
				throw new SecurityException("illegal URL redirect");
			}

			try {
				connection = newUrl.openConnection();							
			} catch (Exception e){
				// ignored, the redirect target is returned anyway
			}
			redirects++;
			redirected = true;
		}
		return newUrl;
	}
}
