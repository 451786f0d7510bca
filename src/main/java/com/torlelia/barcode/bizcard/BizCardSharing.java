/*
 * Formats a business card as plain text and hands it to the mail or SMS action. buildMessage
 * starts from the card's toString and adds the company title and name. It then adds one labelled
 * line for each set contact field through appendLine, and ends with the raw text after a blank
 * line. share sends that text on the chosen channel.
 */
package com.torlelia.barcode.bizcard;

import android.content.Context;

import com.torlelia.barcode.R;
import com.torlelia.barcode.actions.EmailAction;
import com.torlelia.barcode.actions.SmsAction;
import com.torlelia.barcode.result.BizCardResult;

/** Shares a business card via e-mail or SMS. */
public final class BizCardSharing {

	/**
	 * Appends one "Label: value" line when the value is set. For example the label "Web" and
	 * "www.example.com" add "\nWeb: www.example.com".
	 */
	private static void appendLine(StringBuilder message, Context context, int label, String value) {
		if (value != null && !"".equals(value)) {
			message.append("\n").append(context.getString(label)).append(": ").append(value);
		}
	}

	/**
	 * Builds the message: the name, the company title and name, the contact details with the
	 * labels side A shows, then the card link so the receiver can open the card too.
	 */
	private static String buildMessage(Context context, BizCardResult card) {
		// card.toString() forms the first line and is reused in the mail subject.
		final StringBuilder message = new StringBuilder(card.toString());

		// Title and name get no label, unlike the contact lines below.
		if (card.getCompanyTitle() != null && !"".equals(card.getCompanyTitle())) {
			message.append("\n").append(card.getCompanyTitle());
		}
		if (card.getCompanyName() != null && !"".equals(card.getCompanyName())) {
			message.append("\n").append(card.getCompanyName());
		}

		// The same fields and labels as side A.
		appendLine(message, context, R.string.biz_card_phone_direct, card.getPhone());
		appendLine(message, context, R.string.biz_card_phone_work, card.getWorkPhone());
		appendLine(message, context, R.string.biz_card_phone_home, card.getHomePhone());
		appendLine(message, context, R.string.biz_card_fax, card.getFax());
		appendLine(message, context, R.string.biz_card_email, card.getEmail());
		appendLine(message, context, R.string.biz_card_web, card.getWebsite());
		appendLine(message, context, R.string.biz_card_fb, card.getFacebook());
		appendLine(message, context, R.string.biz_card_tw, card.getTwitter());
		appendLine(message, context, R.string.biz_card_ll, card.getLinkedin());
		appendLine(message, context, R.string.biz_card_pint, card.getPinterest());

		// The blank line separates the raw text from the labelled fields.
		message.append("\n\n").append(card.getRawText());
		return message.toString();
	}

	/**
	 * MAIL opens the mail composer with the card as subject and body, SMS opens the messaging
	 * app with the card as text. No recipient is set; the user picks one.
	 */
	public void share(Context context, BizCardResult card, SharingChannel channel) {
		final String message = buildMessage(context, card);

		// A value added to SharingChannel without a case here sends nothing and gives no error.
		switch (channel) {
			case MAIL:
				// The subject is the contact-title string, ": " and the card text; for a title T
				// and card text C it is "T: C".
				EmailAction.sendEmail(context, null, new StringBuilder(context.getString(R.string.biz_card_contact_title))
						.append(": ").append(card.toString()).toString(), message, null);
				break;
			case SMS:
				SmsAction.sendSms(context, null, message);
				break;
		}
	}
}
