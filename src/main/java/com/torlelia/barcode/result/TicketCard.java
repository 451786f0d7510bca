package com.torlelia.barcode.result;

import android.content.Context;

import com.torlelia.barcode.R;
import com.torlelia.barcode.actions.UrlLauncher;

import java.util.Date;

/**
 * Result parsed from a ticket code.
 * 
 */
public final class TicketCard extends ParsedResult {

	/**
	 * Result parsed from a ticket card.
	 * 
	 * @param context Context passed in by the activity that created the card.
	 * @param rawText The raw text as received from the last scan.
	 * @param originalLabel The "best" human-readable form of the card type to display to the user.
	 */
	public TicketCard(Context context, long cardId,
			Date time, String rawText, String subtitle,
			String originalLabel, String latitude, String longitude) {
		super(context, cardId, time, rawText, subtitle, originalLabel, latitude, longitude);
	}

	/**
	 * Result parsed from a ticket card.
	 * 
	 * @param context Context passed in by the activity that created the card.
	 * @param ticket The ticket as received from the last scan.
	 * @param originalLabel The "best" human-readable form of the card type to display to the user.
	 */
	public TicketCard(Context context, Date time, String ticket, String originalLabel) {
		super(context, time, ticket, originalLabel);
	}

	@Override
	protected void parse() {
		// do nothing here. Parsing takes location where the information is extracted. 
	}

	@Override
	protected ContentType resolveType() {
		return ContentType.TICKET;
	}

	@Override
	protected String resolveCategory(Context context) {
		return context.getString(R.string.cct_ticket);
	}

	@Override
	protected String buildSummary(Context context) {
		// The first five characters are dropped and the rest is shown as the code, e.g.
		// "ABCDE12345" shows "12345". Summary and full text are identical.
		String code = rawText.substring(5);

		return code + "\n" + context.getResources().getString(R.string.result_card_ticket_text);
	}

	@Override
	protected String buildFullText(Context context) {
		String code = rawText.substring(5);

		return code + "\n" + context.getResources().getString(R.string.result_card_ticket_text);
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
			openMarket(context);
		break;

		}

	}

	private static void openMarket(Context context) {
		try {
			// The same store page opens whatever code was scanned; the card's text is not used.
			UrlLauncher.openUrl(context, "market://details?id=com.example.ticketing");
		} catch (Exception ae) {
			ae.printStackTrace();
		}
	}
}
