/*
 * Collects encoded parameters and headers. send() then builds the URL, adding the query for GET,
 * passes it through route(), opens an HttpURLConnection and stores the status code and raw body
 * bytes. Each send first clears the previous result, so the getters describe the latest send, and
 * the same request can be sent again with the same parameters and headers.
 */
package com.torlelia.barcode;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP call to a web service. Parameters are URL-encoded and sent in the query string (GET)
 * or as a form body (POST). After send, the status code and body of the response can be read.
 * A network failure leaves the status code at -1 and the body null.
 */
public final class ApiRequest {

	private static final String TAG = "ApiRequest";
	private static final String CHARSET = "UTF-8";
	private static final int TIMEOUT = 20000;

	private final String url;
	private final List<String> parameters = new ArrayList<String>();
	/**
	 * Insertion order is kept, and adding the same name again replaces the earlier value.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	private int statusCode = -1;
	private byte[] body = null;

	public ApiRequest(String url) {
		this.url = url;
	}

	/**
	 * Adds a parameter, URL-encoded. A null value is sent empty.
	 */
	public final void addParameter(String name, String value) throws UnsupportedEncodingException {
		// URLEncoder turns a space into '+', so "a b" is sent as a+b.
		String encodedValue = value == null ? "" : URLEncoder.encode(value, CHARSET);
		parameters.add(URLEncoder.encode(name, CHARSET) + "=" + encodedValue);
	}

	public final void addHeader(String name, String value) {
		headers.put(name, value);
	}

	private String getQuery() {
		StringBuilder query = new StringBuilder();
		for (String parameter : parameters) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(parameter);
		}
		return query.toString();
	}

	/**
	 * With the system property torlelia.server set (the replacement server in stubs/), a call to
	 * http(s)://host/path goes to that server as /host/path; without it the URL is used as written.
	 */
	public static String route(String url) {
		String server = System.getProperty("torlelia.server");
		return server == null || url == null ? url : url.replaceFirst("^https?://", server + "/");
	}

	/**
	 * Sends the request and reads the whole response.
	 */
	public final void send(HttpMethod method) throws UnsupportedEncodingException {
		statusCode = -1;
		body = null;
		String query = getQuery();
		String target = url;
		if (method == HttpMethod.GET && query.length() > 0) {
			target = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(route(target)).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setUseCaches(false);
			connection.setRequestMethod(method.name());
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (method == HttpMethod.POST) {
				byte[] form = query.getBytes(CHARSET);
				connection.setDoOutput(true);
				// This is set after the caller's headers, so it overrides any Content-Type added
				// with addHeader.
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				// Content-Length comes from the encoded byte count, not the character count.
				connection.setFixedLengthStreamingMode(form.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(form);
				} finally {
					out.close();
				}
			}
			statusCode = connection.getResponseCode();
			// For 400 and above the body comes from the error stream, which can be null; the
			// status code is then kept but body stays null.
			InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in != null) {
				try {
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					byte[] chunk = new byte[4096];
					int read;
					while ((read = in.read(chunk)) != -1) {
						buffer.write(chunk, 0, read);
					}
					body = buffer.toByteArray();
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "request failed: " + e.toString());
			// Any IO failure, including a malformed URL or a 20-second timeout, clears both
			// fields, so a status read before the failure is not kept.
			statusCode = -1;
			body = null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * @return HTTP status code of the last response, -1 if nothing was received
	 */
	public final int getStatusCode() {
		return statusCode;
	}

	/**
	 * @return body of the last response as text, null if nothing was received
	 */
	public final String getBody() throws UnsupportedEncodingException {
		if (body == null) {
			return null;
		}
		// The bytes are always decoded as UTF-8, whatever charset the response declares.
		return new String(body, CHARSET);
	}
}
