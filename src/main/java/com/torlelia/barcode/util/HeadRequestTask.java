/*
 * Background task that pings the first URL argument: it opens a connection, reads the response
 * code so the request is actually made, and disconnects.
 */
package com.torlelia.barcode.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Task that opens a connection to the given URL and reads the response code.
 * */
public final class HeadRequestTask extends AsyncTask<String, Void, Integer> {
	
	private static Integer pingUrl(String... urls) {
		URL url = null;
		
		try {
			url = new URL(urls[0]);
		} 
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		if (url != null) {

			HttpURLConnection urlc = null;
			try {
				urlc = (HttpURLConnection) url.openConnection();
				urlc.getResponseCode();
				urlc.disconnect();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The response code is discarded; 0 comes back whether or not the request succeeded.
		return 0;
	}

	@Override
	protected final Integer doInBackground(final String... args) {
		return pingUrl(args);
	}
}
