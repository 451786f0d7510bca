package com.torlelia.barcode.result;

import android.content.Context;
import android.content.Intent;

import com.torlelia.barcode.InternalBrowserActivity;
import com.torlelia.barcode.R;
import com.torlelia.barcode.actions.ClipboardAction;

import java.util.Date;

public final class TextCard extends ParsedResult{

	/**
	 * Result parsed from a text card.
	 * 
	 * @param context Context passed in by the activity that created the card.
	 * @param rawText The raw text as received from the last scan.
	 * @param originalLabel The "best" human-readable form of the card type to display to the user.
	 */
	public TextCard(Context context, long cardId,
			Date time, String rawText, String subtitle,
			String originalLabel, String latitude, String longitude) {
		super(context, cardId, time, rawText, subtitle, originalLabel, latitude, longitude);
	}

	/**
	 * Result parsed from a text card.
	 * 
	 * @param context Context passed in by the activity that created the card.
	 * @param textCardText The text card text as received from the last scan.
	 * @param originalLabel The "best" human-readable form of the card type to display to the user.
	 */
	public TextCard(Context context, Date time, String textCardText, String originalLabel) {
		super(context, time, textCardText, originalLabel);
	}

	@Override
	protected void parse() {
		// do nothing here. Parsing takes location where the information is extracted. 
	}

	@Override
	protected ContentType resolveType() {
		return ContentType.TEXT;
	}

	@Override
	protected String resolveCategory(Context context) {
		return context.getString(R.string.cct_text);
	}

	@Override
	protected String buildSummary(Context context) {
		return rawText;
	}

	@Override
	protected String buildFullText(Context context) {
		return rawText;
	}

	@Override
	public int getButtonCount() {
		return 2;
	}

	@Override
	public String getButtonLabel(Context context, int index) {

		// Index 0 searches and index 1 copies. Any other index falls back to searching.
		switch(index) {

		default:
		case 0:
			return context.getResources().getString(R.string.button_find_more_info);

		case 1:
			return context.getResources().getString(R.string.button_copy_to_clipboard);

		}
	}

	@Override
	public void performAction(Context context, int index) {

		switch(index) {

		default:
		case 0:
			openInBrowser(context);
		break;

		case 1:
			// The whole raw text is copied. Failures are only logged.
			try {ClipboardAction.copyToClipboard(context,rawText,true);
			}  catch (Exception e) {
				e.printStackTrace();
			}
		break;

		}

	}

	private void openInBrowser(Context context) {
		try {
			String query = rawText;
			// Open the search within the internal browser
			try {
				// NEW_TASK is needed because the context passed in may not be an Activity.
				Intent i = new Intent(context, InternalBrowserActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// The raw text is appended unchanged to the search string resource, forming the
				// address the internal browser loads.
				i.putExtra("urlString", context.getResources().getString(R.string.google_search_string) + query);
				context.startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
