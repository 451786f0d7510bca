package com.torlelia.barcode.result;

import android.content.Context;

import com.torlelia.barcode.R;
import com.torlelia.barcode.actions.ContactAction;
import com.torlelia.barcode.actions.DialerAction;

import java.util.Date;

public final class PhoneCard extends ParsedResult {

	private String phoneNumber;
	
	/**
	 * Result parsed from a phone card.
	 * 
	 * @param context Context passed in by the activity that created the card.
	 * @param rawText The raw text as received from the last scan.
	 * @param originalLabel The "best" human-readable form of the card type to display to the user.
	 */
	public PhoneCard(Context context, long cardId,
			Date time, String rawText, String subtitle,
			String originalLabel, String latitude, String longitude) {
		super(context, cardId, time, rawText, subtitle, originalLabel, latitude, longitude);
	}

	/**
	 * Result parsed from a phone card.
	 * 
	 * @param context Context passed in by the activity that created the card.
	 * @param phoneCardText The phone card text as received from the last scan.
	 * @param originalLabel The "best" human-readable form of the card type to display to the user.
	 */
	public PhoneCard(Context context, Date time, String phoneCardText, String originalLabel) {
		super(context, time, phoneCardText, originalLabel);
	}

	@Override
	protected void parse() {
		// Everything after the first colon is the number, e.g. "tel:+4112" gives "+4112". With no
		// colon, indexOf is -1 and the whole text is kept.
		int endOfMarker = rawText.indexOf(":");
		phoneNumber = rawText.substring(endOfMarker + 1);
	}

	@Override
	protected ContentType resolveType() {
		return ContentType.PHONE;
	}

	@Override
	protected String resolveCategory(Context context) {
		return context.getString(R.string.cct_phone);
	}

	@Override
	protected String buildSummary(Context context) {
		return phoneNumber;
	}

	@Override
	protected String buildFullText(Context context) {
		return phoneNumber;
	}

	@Override
	public int getButtonCount() {
		return 2;
	}

	@Override
	public String getButtonLabel(Context context, int index) {

		// Index 0 dials and index 1 saves. Any other index falls back to dialing.
		switch(index) {

		default:
		case 0:
			return context.getResources().getString(R.string.button_dial);

		case 1:
			return context.getResources().getString(R.string.button_save_to_contacts);

		}
	}

	@Override
	public void performAction(Context context, int index) {

		switch(index) {

		default:
		case 0:
			dial(context);
		break;

		case 1:
			// Only the number is passed; every other contact field is an empty string. Failures
			// are only logged.
			try {ContactAction.saveContact(context, phoneNumber, "","", "","", "","","");
			}  catch (Exception e) {
				e.printStackTrace();
			}
		break;

		}

	}

	private void dial(Context context) {
		try {
			DialerAction.dialNumber(context, phoneNumber);
		} catch (Exception ae) {
			ae.printStackTrace();
		}
	}

}
