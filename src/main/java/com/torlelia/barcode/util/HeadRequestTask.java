package com.torlelia.barcode.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Task that opens a connection to the given URL and reads the response code.
 * */
public final class HeadRequestTask extends AsyncTask {
	
	/**
	 * Malformed URLs and I/O failures are only printed; the task never throws for a bad or
	 * unreachable URL.
	 */
	private static Integer pingUrl(String... URL) {
		URL url = null;
		
		try {
			url = new URL(URL[0]);
		} 
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		if (url != null) {

			HttpURLConnection urlc = null;
			try {
				urlc = (HttpURLConnection) url.openConnection();
				int resp = urlc.getResponseCode(); 
				urlc.disconnect();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	@Override
	protected final Object doInBackground(final Object... args) {
		// args[0] is the URL to open.
		Integer result = pingUrl(java.util.Arrays.copyOf(args, args.length, String[].class));
		return result;
	}
}
