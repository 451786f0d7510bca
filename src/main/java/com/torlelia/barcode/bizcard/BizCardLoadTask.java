/*
 * Loads a business card's details in the background and binds them to both sides of the card view.
 * The constructor runs on the UI thread, shows the loading state and remembers the avatar URL.
 * doInBackground works offline from the copy stored in DbManager under the card's timestamp.
 * Online, it fetches the card from the card service, saves it and refreshes the cached avatar.
 * onPostExecute hides the progress, binds both sides, sets a new avatar and warns when details are
 * still missing offline. The card, avatar and flag fields carry state from doInBackground to
 * onPostExecute.
 */
package com.torlelia.barcode.bizcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torlelia.barcode.ApiRequest;
import com.torlelia.barcode.HttpMethod;
import com.torlelia.barcode.R;
import com.torlelia.barcode.customviews.BizCardSideA;
import com.torlelia.barcode.customviews.ResultCardSideB;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.profile.ProfilePictureLoader;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.result.BizCardResult;
import com.torlelia.barcode.result.CodeFactory;
import com.torlelia.barcode.result.ParsedResult;

import org.json.JSONObject;

/** AsyncTask that loads the details of a business card from the card service.
 *  Without an Internet connection the details saved on the device are shown.
 */
public final class BizCardLoadTask extends AsyncTask {

	private static final String TAG = "BizCardLoadTask";

	/** card service call that returns the card details for a card hash */
	private static final String CARD_URL = "http://card-service.example/api/bizcard/getCard/";

	/** flags if the card has no details on the local device */
	private boolean needsRefresh = false;
	/** flags internet availability */
	private boolean offline = false;

	private Context context;

	private BizCardSideA frontCard;

	private ResultCardSideB backCard;

	/**
	 * May be replaced in doInBackground by the stored copy, so onPostExecute binds whichever card
	 * is current.
	 */
	private BizCardResult card;

	private DbManager database;

	private String source;

	// compared after loading to decide whether the avatar has to be fetched again
	String originalAvatarUrl;

	/**
	 * Set only when a new avatar was downloaded in this run; null means setAvatar is skipped.
	 */
	private Bitmap avatar;

	/**
	 * Must be constructed on the UI thread because it shows the loading state directly.
	 */
	public BizCardLoadTask(BizCardResult card, BizCardSideA sideA, ResultCardSideB sideB,
			DbManager database, Context context, String source) {
		super();
		this.card = card;
		this.frontCard = sideA;
		this.backCard = sideB;
		this.database = database;
		this.context = context;
		this.source = source;

		// Taken before doInBackground may update the card (CodeFactory.parseBizCard).
		originalAvatarUrl = card.getImageUrl();

		// Show loading
		frontCard.showLoading(context, source);
		frontCard.avatarProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks the card service for the card by its hash and fills the card from the JSON reply.
	 * A reply of "", "0" or "-1" means the service knows no such card.
	 */
	private boolean fetchDetails() {
		if (card.getCode() == null) {
			// not a card link, so there is nothing to ask for
			return false;
		}
		try {
			ApiRequest request = new ApiRequest(CARD_URL);
			request.addParameter("hash", card.getCode());

			Log.d(TAG, "executing rest method: " + CARD_URL);
			request.send(HttpMethod.GET);

			// Any status other than 200, and any exception from sending or parsing, ends in false;
			// doInBackground then saves nothing and leaves the card as it was.
			if (request.getStatusCode() == 200) {
				String response = request.getBody();
				// A null body counts as unknown too, and "0" and "-1" are matched with or without
				// a trailing newline.
				if (response == null || response.length() == 0 || response.equals("0") || response.equals("0\n")
						|| response.equals("-1") || response.equals("-1\n")) {
					return false;
				}
				// parseBizCard's boolean becomes the result, so a reply it cannot use also leaves
				// the card unsaved.
				return CodeFactory.parseBizCard(new JSONObject(response), card);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected Object doInBackground(Object... params) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// a card without a name has never been updated
		needsRefresh = !card.hasName();

		// check if user is connected
		if (connectivityManager.getActiveNetworkInfo() == null) {
			offline = true;

			// Only a card without details is reloaded from the database by its timestamp.
			if (needsRefresh) {
				// updating from local
				ParsedResult stored = database.getItem(card.getTimestamp());
				// instanceof also rejects null, so a missing entry or one that is not a card keeps
				// the current card.
				if (stored instanceof BizCardResult) {
					card = (BizCardResult) stored;
				}
			}
			// still don't have info for display
			needsRefresh = !card.hasName();
		} else if (fetchDetails()) { // availible network
			// the summary and full text are built from the fields just filled
			card.refreshText(context);
			// The details are saved before the avatar is fetched, so they persist even when the
			// picture download fails.
			database.saveBizCard(card);
			// Tells the history screens that a card changed, as couponUpdated does for coupons.
			ProfileSession.cardUpdated = true;
			needsRefresh = false;

			// The avatar is cached as biz_card_<timestamp>. It is fetched when its URL changed or
			// when no cached file exists.
			String avatarUrl = card.getImageUrl();
			String avatarKey = "biz_card_" + card.getTimestamp();
			// For example, if the card had a.png and the service now returns b.png, the avatar is
			// downloaded even when biz_card_<timestamp> exists. With an unchanged URL and a cached
			// file it is skipped, and an empty URL never downloads.
			if (avatarUrl != null && !"".equals(avatarUrl)
					&& (!avatarUrl.equals(originalAvatarUrl)
							|| !ImageFileCache.imageExists(context.getExternalFilesDir(null), avatarKey))) {
				avatar = ProfilePictureLoader.loadBitmap(avatarUrl);
				if (avatar != null) {
					ImageFileCache.saveImage(context.getExternalFilesDir(null), avatarKey, avatar);
				}
			}
		}

		// The result is unused; onPostExecute reads the fields instead.
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		// Every UI step is inside the try, so a failure while binding is only printed and the rest
		// of the block is skipped.
		try {
			// Hide loading
			frontCard.avatarProgress.setVisibility(View.GONE);

			// Both sides are bound even when the card has no name, so any fields it does have are
			// shown.
			frontCard.bind(context, card, database, source);
			backCard.bind(context, card, database, source);
			if (avatar != null) {
				frontCard.setAvatar(avatar);
			}

			// A card that still has no details shows the same hint as its history row.
			if (!card.hasName()) {
				((TextView) frontCard.findViewById(R.id.biz_a_name)).setText(R.string.biz_card_update);
			}

			// there is no card info but there's no Internet either
			if (needsRefresh && offline) {
				// alerting data can't be displayed
				Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
