/*
 * Reads a scanned Wi-Fi code into a network name, a security type and a password. The card shows
 * the name and type and offers one button that passes all three to WifiConnectAction. parse fills
 * the three fields from rawText, and the summary, full text and connect step read them, so they
 * hold values only after parse has run.
 */
package com.torlelia.barcode.result;

import android.content.Context;

import com.torlelia.barcode.R;
import com.torlelia.barcode.actions.WifiConnectAction;

import java.util.Date;

public final class WifiContent extends ParsedResult {

	private String ssid;
	private String networkType;
	private String password;
	
	/**
	 * Result parsed from a Wi-Fi code.
	 * 
	 * @param context Context passed in by the activity that created the card.
	 * @param rawText The raw text as received from the last scan.
	 * @param originalLabel The "best" human-readable form of the card type to display to the user.
	 */
	public WifiContent(Context context, long cardId,
			Date time, String rawText, String subtitle,
			String originalLabel, String latitude, String longitude) {
		super(context, cardId, time, rawText, subtitle, originalLabel, latitude, longitude);
	}

	/**
	 * Result parsed from a Wi-Fi code.
	 * 
	 * @param context Context passed in by the activity that created the card.
	 * @param wifiCode The Wi-Fi code as received from the last scan.
	 * @param originalLabel The "best" human-readable form of the card type to display to the user.
	 */
	public WifiContent(Context context, Date time, String wifiCode, String originalLabel) {
		super(context, time, wifiCode, originalLabel);
	}

	@Override
	protected void parse() {
		// "WIFI:S:<ssid>;T:<WPA|WEP|nopass>;P:<password>;;" in any field order. A backslash
		// escapes the next character, so "S:my\;net;" gives the network name "my;net". No T field
		// means an open network.
		ssid = "";
		networkType = "nopass";
		password = "";

		// Drops the first five characters, the "WIFI:" prefix, so rawText must be at least that
		// long. The rest is cut at each unescaped ';'.
		String fields = rawText.substring(5);
		String field = "";
		for (int i = 0; i < fields.length(); i++) {
			char c = fields.charAt(i);
			// A backslash at the very end has nothing to escape and is kept as a plain character.
			if (c == '\\' && i + 1 < fields.length()) {
				i++;
				field += fields.charAt(i);
			} else if (c == ';') {
				readField(field);
				field = "";
			} else {
				field += c;
			}
		}
		// Reads the text after the last ';', so a code without the closing ";;" still yields its
		// last field; an empty tail matches nothing.
		readField(field);
	}

	private void readField(String field) {
		// Keys match in any case. A later field with the same key overwrites an earlier one, and
		// unknown keys are ignored.
		if (field.toUpperCase().startsWith("S:")) {
			ssid = field.substring(2);
		} else if (field.toUpperCase().startsWith("T:")) {
			// A blank T: value keeps the "nopass" default.
			if (!"".equals(field.substring(2).trim())) {
				networkType = field.substring(2).trim();
			}
		} else if (field.toUpperCase().startsWith("P:")) {
			password = field.substring(2);
		}
	}

	@Override
	protected ContentType resolveType() {
		return ContentType.WI_FI;
	}

	@Override
	protected String resolveCategory(Context context) {
		return context.getString(R.string.cct_wifi);
	}

	@Override
	protected String buildSummary(Context context) {
		// E.g. "WIFI:S:Home;T:WPA;P:secret;;" gives "Network name: Home\nType: WPA". The password
		// is not shown. Full text is built the same way.
		return "Network name: " + ssid + "\nType: " + networkType;
	}

	@Override
	protected String buildFullText(Context context) {
		return "Network name: " + ssid + "\nType: " + networkType;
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
			return context.getResources().getString(R.string.button_connect_wifi);

		}
	}

	@Override
	public void performAction(Context context, int index) {

		switch(index) {

		default:
		case 0:
			connect(context);
		break;

		}

	}

	private void connect(Context context) {
		try {
			// WifiConnectAction asks to turn Wi-Fi on first when it is off. Failures are only
			// logged.
			WifiConnectAction.connectWifi(context, ssid, password, networkType);
		} catch (Exception ae) {
			ae.printStackTrace();
		}
	}
}
