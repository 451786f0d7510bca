/*
 * Presents a scanned vCard as a contact. The header names the card from its N: line or, failing
 * that, from fields that zxing's VCardResultParser reads. The summary lists the card's phones,
 * emails, links and addresses, and the single button opens the contact editor through
 * ContactAction. Nothing is parsed up front: every method reads rawText again, and each call to
 * getCard parses it anew.
 */
package com.torlelia.barcode.result;

import android.content.Context;

import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.VCardResultParser;
import com.torlelia.barcode.R;
import com.torlelia.barcode.actions.ContactAction;

import java.util.Date;

/**
 * Result parsed for a vCard.
 * 
 */
public final class VCardContent extends ParsedResult {
	
	/**
	 * Result parsed from a vCard.
	 * 
	 * @param context Context passed in by the activity that created the card.
	 * @param rawText The raw text as received from the last scan.
	 * @param originalLabel The "best" human-readable form of the card type to display to the user.
	 */
	public VCardContent(Context context, long cardId,
			Date time, String rawText, String subtitle,
			String originalLabel, String latitude, String longitude) {
		super(context, cardId, time, rawText, subtitle, originalLabel, latitude, longitude);
	}

	/**
	 * Result parsed from a vCard.
	 * 
	 * @param context Context passed in by the activity that created the card.
	 * @param vCard The vCard as received from the last scan.
	 * @param originalLabel The "best" human-readable form of the card type to display to the user.
	 */
	public VCardContent(Context context, Date time, String vCard, String originalLabel) {
		super(context, time, vCard, originalLabel);
	}

	/**
	 * Tells whether the text holds a vCard, ignoring case.
	 */
	public static boolean isVCard(String content) {
		// Case-insensitive, so a BEGIN:VCARD line matches anywhere in the text, even after other
		// lines.
		return content != null && content.toLowerCase().contains("begin:vcard");
	}

	/**
	 * Reads the vCard with zxing, starting at its BEGIN:VCARD line, because the parser accepts
	 * nothing before it.
	 * 
	 * @return the parsed card, or null when it cannot be read
	 */
	private AddressBookParsedResult getCard() {
		int start = rawText.toUpperCase().indexOf("BEGIN:VCARD");
		if (start < 0) {
			return null;
		}
		// Only the text matters to the parser here, so the raw bytes, points and format are passed
		// as null.
		return new VCardResultParser().parse(new Result(rawText.substring(start), null, null, null));
	}

	/**
	 * Joins values with the separator, skipping empty ones.
	 * 
	 * @return the joined values, or "" when there are none
	 */
	private static String join(String[] values, String separator) {
		// Each value is trimmed, and the separator is added only once out already holds something.
		// For example, {" 1 ", "", "2"} joined with "\n" gives "1\n2".
		String out = "";
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null && !"".equals(values[i].trim())) {
					if (!"".equals(out))
						out += separator;
					out += values[i].trim();
				}
			}
		}
		return out;
	}

	/**
	 * Only the first entry counts, trimmed; a null array, an empty array or a null first entry
	 * gives "".
	 */
	private static String first(String[] values) {
		if (values != null && values.length > 0 && values[0] != null) {
			return values[0].trim();
		}
		return "";
	}

	@Override
	protected void parse() {
		// do nothing here. Parsing takes location where the information is extracted. 
	}

	@Override
	protected ContentType resolveType() {
		return ContentType.V_CARD;
	}

	@Override
	protected String resolveCategory(Context context) {
		return context.getString(R.string.cct_contact);
	}

	@Override
	protected String buildSummary(Context context) {

		// The header line comes first, then each non-empty field on its own line.
		String summary = buildFullText(context) + "\n";

		// When zxing cannot read the card, the summary is the header line alone, still ending in a
		// newline.
		AddressBookParsedResult card = getCard();
		if (card == null) {
			return summary;
		}

		// Each kind puts its values one per line and is left out entirely when all its values are
		// empty, so no blank lines appear.
		String phone = join(card.getPhoneNumbers(), "\n");
		if(!"".equals(phone)){
			summary += phone + "\n";
		}

		String email = join(card.getEmails(), "\n");
		if(!"".equals(email)){
			summary += email + "\n";
		}

		String url = join(card.getURLs(), "\n");
		if(!"".equals(url)){
			summary += url + "\n";
		}

		String adr = join(card.getAddresses(), "\n");
		if(!"".equals(adr)){
			summary += adr + "\n";
		}

		return summary;
	}

	@Override
	protected String buildFullText(Context context) {

		String fullText = context.getResources().getString(R.string.code_contact_prefix) + " ";

		// The vCard N: value is "Last;First;...": "N:Doe;John;;;" gives "John Doe's vCard.". With
		// no ';', or a ';' at position 0, the whole value is kept as the name.
		String name = "";
		String lastName = "";
		// Splitting on "\n" leaves any "\r" at the line ends, which trim removes before the N:
		// test and the substring.
		String[] lines = rawText.split("\n");
		for (int i = 0; i < lines.length; i++) {
			// Matches only the bare N: property, since "FN:" does not start with "N:". The loop
			// stops at the first match.
			if (lines[i].toUpperCase().trim().startsWith("N:")) {
				name = lines[i].trim().substring(2);
				int index = name.indexOf(";");
				if (index > 0) {
					lastName = name.substring(0, index);
					name = name.substring(index + 1);
					// Only the given name is kept from the rest, so anything after the next ';' is
					// dropped.
					index = name.indexOf(";");
					if (index > 0) {
						name = name.substring(0, index);
					}
				}
				break;
			}
		}
		// With only one part present, the outer trim drops the spare space; for example, "N:Doe"
		// gives "Doe's vCard.".
		if (!name.trim().equals("") || !lastName.trim().equals("")) {
			return fullText + (name.trim() + " " + lastName.trim()).trim() + "'s vCard.";
		}

		// Without a name, the first email, then the first phone, then the first parsed name
		// names the card.
		AddressBookParsedResult card = getCard();
		if (card != null) {
			if (!"".equals(first(card.getEmails()))) {
				return fullText + first(card.getEmails()) + "'s vCard.";
			}
			if (!"".equals(first(card.getPhoneNumbers()))) {
				return fullText + first(card.getPhoneNumbers()) + "'s vCard.";
			}
			if (!"".equals(first(card.getNames()))) {
				return fullText + first(card.getNames()) + "'s vCard.";
			}
		}

		// With no usable field, the fallback carries no prefix.
		return "vCard";

	}

	@Override
	public int getButtonCount() {
		return 1;
	}

	@Override
	public String getButtonLabel(Context context, int index) {

		// Any index other than 0 also falls through to the save label.
		switch(index) {

		default:
		case 0:
			return context.getResources().getString(R.string.button_save_to_contacts);

		}
	}

	@Override
	public void performAction(Context context, int index) {

		switch(index) {

		default:
		case 0:
			saveContact(context);
		break;

		}

	}

	/**
	 * Opens the contact editor filled in with the values of the vCard.
	 * 
	 * @param context Context used to start the contact editor.
	 */
	private void saveContact(Context context) {
		// Does nothing when zxing cannot read the card.
		AddressBookParsedResult card = getCard();
		if (card == null) {
			return;
		}
		// Phones and emails go in ';'-separated; ContactAction takes up to three of each.
		try {
			ContactAction.saveContact(context,
					join(card.getPhoneNumbers(), ";"),
					first(card.getNames()),
					first(card.getAddresses()),
					join(card.getEmails(), ";"),
					first(card.getURLs()),
					card.getOrg() == null ? "" : card.getOrg(),
					card.getNote() == null ? "" : card.getNote(),
					card.getTitle() == null ? "" : card.getTitle());
		} catch (Exception e) {
			// Any exception from ContactAction is only logged and does not propagate out of the
			// button action.
			e.printStackTrace();
		}
	}
}
