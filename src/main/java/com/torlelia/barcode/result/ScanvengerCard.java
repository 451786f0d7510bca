package com.torlelia.barcode.result;

import android.content.Context;

import com.torlelia.barcode.R;
import com.torlelia.barcode.actions.UrlLauncher;

import java.util.Date;

/**
 * Result parsed from a scanvenger code.
 * 
 */
public final class ScanvengerCard extends ParsedResult {

	/**
	 * Result parsed from a scanvenger code.
	 * 
	 * @param context Context passed in by the activity that created the card.
	 * @param rawText The raw text as received from the last scan.
	 * @param originalLabel The "best" human-readable form of the card type to display to the user.
	 */
	public ScanvengerCard(Context context, long cardId,
			Date time, String rawText, String subtitle,
			String originalLabel, String latitude, String longitude) {
		super(context, cardId, time, rawText, subtitle, originalLabel, latitude, longitude);
	}

	/**
	 * Result parsed from a scanvenger code.
	 * 
	 * @param context Context passed in by the activity that created the card.
	 * @param url The URL as received from the last scan.
	 * @param originalLabel The "best" human-readable form of the card type to display to the user.
	 */
	public ScanvengerCard(Context context, Date time, String url, String originalLabel) {
		super(context, time, url, originalLabel);
	}

	/**
	 * Nothing is parsed because the raw text itself is the URL that open() launches.
	 */
	@Override
	protected void parse() {
		// do nothing here. Parsing takes location where the information is extracted. 
	}

	@Override
	protected ContentType resolveType() {
		return ContentType.SCANVENGER;
	}

	@Override
	protected String resolveCategory(Context context) {
		return context.getString(R.string.cct_scanvanger);
	}

	@Override
	protected String buildSummary(Context context) {
		// Summary and full text are identical: the raw text followed by a fixed explanatory line.
		return rawText + "\n" + context.getResources().getString(R.string.result_card_scanvenger_text);
	}

	@Override
	protected String buildFullText(Context context) {
		return rawText + "\n" + context.getResources().getString(R.string.result_card_scanvenger_text);
	}

	@Override
	public int getButtonCount() {
		return 1;
	}

	@Override
	public String getButtonLabel(Context context, int index) {

		// Every index maps to the open button.
		switch(index) {

		default:
		case 0:
			return context.getResources().getString(R.string.button_open);

		}
	}

	@Override
	public void performAction(Context context, int index) {

		switch(index) {

		default:
		case 0:
			open(context);
		break;

		}

	}

	private void open(Context context) {
		try {
			// The raw text is opened unchanged. Failures are only logged.
			UrlLauncher.openUrl(context, rawText); 
		} catch (Exception ae) {
			ae.printStackTrace();
		}
		
	}
}
