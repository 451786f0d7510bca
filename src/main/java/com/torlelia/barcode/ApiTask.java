/*
 * Gives subclasses one shared call path: call() adds the client key header to request, sends it
 * with the given method and reduces the outcome to the body of a 200 reply or null. request must
 * be built before call(), because call() uses it directly. execute() only calls onResult, so all
 * work around the call, such as parsing, lives in the subclass.
 */
package com.torlelia.barcode;

import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Base of the web service calls. A subclass stores the endpoint in apiUrl, builds its
 * ApiRequest in request and does the whole call in onResult. execute() runs that call on the
 * calling thread, so callers run it from their own AsyncTask.doInBackground and read the result
 * on the next line.
 */
public abstract class ApiTask {

	// header that carries the client key on the profile service calls
	private static final String API_KEY_HEADER = "X-Api-Key";
	// the client key is the application package
	private static final String API_KEY = "com.torlelia.barcode";

	// location of the API (the endpoint URL)
	protected String apiUrl = null;
	// request to the API; stays null for calls that load a picture straight from the URL
	protected ApiRequest request = null;

	protected abstract String getUrl();

	protected abstract void onResult();

	/**
	 * Adds the client key header to the request.
	 */
	protected void addApiKeyHeader() {
		request.addHeader(API_KEY_HEADER, API_KEY);
	}

	/**
	 * Sends the request with the client key.
	 * @return the body of a 200 answer, null for any other answer
	 */
	protected final String call(HttpMethod method) throws UnsupportedEncodingException {
		// Headers are replaced by name, so calling call() twice on one request still sends a
		// single key header.
		addApiKeyHeader();
		Log.d(getClass().getSimpleName(), "executing rest method: " + apiUrl);
		request.send(method);
		// Example: a 404 with an error body and a failed send with status -1 both give null, so
		// the return value cannot tell them apart.
		return request.getStatusCode() == 200 ? request.getBody() : null;
	}

	/**
	 * Runs the call synchronously on the calling thread.
	 */
	public final void execute() {
		onResult();
	}
}
