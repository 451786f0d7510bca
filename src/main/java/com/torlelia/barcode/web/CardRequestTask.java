/*
 * Posts one saved business card in the background. doInBackground builds an ApiRequest from the
 * card hash in params[0] and the current user's id, sends it, and returns nothing.
 */
package com.torlelia.barcode.web;

import android.os.AsyncTask;
import android.util.Log;

import com.torlelia.barcode.ApiRequest;
import com.torlelia.barcode.HttpMethod;
import com.torlelia.barcode.profile.ProfileSession;

import java.io.UnsupportedEncodingException;

/**
 * Tells the card service that the user saved a business card. The parameter is the card's hash
 * (BizCardResult.getCode). The reply is only logged; nothing waits for it.
 */
public final class CardRequestTask extends AsyncTask<String, Void, Void> {

	private static final String TAG = "CardRequestTask";

	/** card service call that records a saved card */
	private static final String SAVE_CARD_URL = "http://card-service.example/api/bizcard/saveCard/";

	@Override
	protected Void doInBackground(String... params) {
		try {
			// The user is the logged-in profile, else "0", as for the statistics.
			String userId = "0";
			// A profile whose id is null or blank is treated like no profile and sends "0".
			if (ProfileSession.getInstance().getProfile() != null) {
				userId = ProfileSession.getInstance().getProfile().getId();
				if (userId == null || "".equals(userId)) {
					userId = "0";
				}
			}

			ApiRequest request = new ApiRequest(SAVE_CARD_URL);
			// params must hold at least one value; only the first is sent.
			request.addParameter("hash", params[0]);
			request.addParameter("id_user", userId);

			Log.d(TAG, "executing rest method: " + SAVE_CARD_URL);
			request.send(HttpMethod.POST);
			Log.d(TAG, "card saved: " + request.getStatusCode() + " " + request.getBody());
		} catch (UnsupportedEncodingException e) {
			// An encoding failure is only logged, and the task still returns null.
			e.printStackTrace();
		}
		return null;
	}
}
