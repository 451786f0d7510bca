package com.torlelia.barcode.result;

import android.content.Context;

import com.torlelia.barcode.R;
import com.torlelia.barcode.actions.SmsAction;

import java.util.Date;

public final class SmsCard extends ParsedResult {

	private String[] recipients;
	private String message;
	
	/**
	 * Result parsed from an sms card.
	 * 
	 * @param context Context passed in by the activity that created the card.
	 * @param rawText The raw text as received from the last scan.
	 * @param originalLabel The "best" human-readable form of the card type to display to the user.
	 */
	public SmsCard(Context context, long cardId,
			Date time, String rawText, String subtitle,
			String originalLabel, String latitude, String longitude) {
		super(context, cardId, time, rawText, subtitle, originalLabel, latitude, longitude);
	}

	/**
	 * Result parsed from an sms card.
	 * 
	 * @param context Context passed in by the activity that created the card.
	 * @param smsCard The sms card data as received from the last scan.
	 * @param originalLabel The "best" human-readable form of the card type to display to the user.
	 */
	public SmsCard(Context context, Date time, String smsCard, String originalLabel) {
		super(context, time, smsCard, originalLabel);
	}

	@Override
	protected void parse() {
		// Recipients lie between the first and second colon. The message is everything after the
		// second colon, so it may contain more colons. Example: "SMSTO:123;456:hi" gives
		// recipients "123" and "456" and the message "hi".
		int firstColon = rawText.indexOf(":");
		int secondColon = rawText.indexOf(":", firstColon + 1);
		// "sms:123" has no second colon: all after the first is the recipient, and there is no message.
		String recipientString = secondColon < 0 ? rawText.substring(firstColon + 1) : rawText.substring(firstColon + 1, secondColon);

		// ';' takes precedence as the separator. Spaces split only when no ';' occurs; otherwise
		// the whole string is one recipient.
		if(recipientString.contains(";")){
			recipients = recipientString.split(";");
		}
		else {
			if(recipientString.contains(" ")){
				recipients = recipientString.split(" ");
			}
			else
			{
				recipients = new String[1];
				recipients[0] = recipientString;
			}
		}

		message = secondColon < 0 ? "" : rawText.substring(secondColon + 1);

	}

	@Override
	protected ContentType resolveType() {
		return ContentType.SMS;
	}

	@Override
	protected String resolveCategory(Context context) {
		return context.getString(R.string.cct_sms);
	}

	@Override
	protected String buildSummary(Context context) {
		// Recipients are joined with single spaces after the prefix, and the message follows on
		// its own line. Full text is built the same way.
		String prefix = context.getResources().getString(R.string.code_sms_prefix);
		
		String recipientList = prefix;

		for (String recipient : recipients) {
			recipientList += " " + recipient;
		}

		return recipientList + "\n" + message;
	}

	@Override
	protected String buildFullText(Context context) {
		String prefix = context.getResources().getString(R.string.code_sms_prefix);
		
		String recipientList = prefix;

		for (String recipient : recipients) {
			recipientList += " " + recipient;
		}

		return recipientList + "\n" + message;
	}

	@Override
	public int getButtonCount() {
		return 1;
	}

	@Override
	public String getButtonLabel(Context context, int index) {

		switch(index) {

		default:
		case 0:
			return context.getResources().getString(R.string.button_sms);

		}
	}

	@Override
	public void performAction(Context context, int index) {

		switch(index) {

		default:
		case 0:
			sendSms(context);
		break;

		}

	}

	private void sendSms(Context context) {
		try {
			// All recipients and the message go to one SmsAction call. Failures are only logged.
			SmsAction.sendSms(context, recipients, message);
		} catch (Exception ae) {
			ae.printStackTrace();
		}
	}
}
