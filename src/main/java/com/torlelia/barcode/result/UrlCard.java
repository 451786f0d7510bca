package com.torlelia.barcode.result;

import android.content.Context;

import com.torlelia.barcode.R;
import com.torlelia.barcode.actions.UrlLauncher;
import com.torlelia.barcode.util.UrlResolveTask;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Result parsed from a URL card.
 * 
 */
public final class UrlCard extends ParsedResult {

	/**
	 * Strict forms. The scheme form needs two or more letters or digits, "://", dot-separated host
	 * labels, an optional port of one to five digits, then '/', '?' or the end. The host form
	 * needs at least one dot and a last label of two or more characters.
	 */
	private static final Pattern schemeUrlPattern = Pattern.compile("[a-zA-Z0-9]{2,}://[a-zA-Z0-9\\-]+(\\.[a-zA-Z0-9\\-]+)*(:\\d{1,5})?(/|\\?|$)");
	private static final Pattern hostPattern = Pattern.compile("([a-zA-Z0-9\\-]+\\.)+[a-zA-Z0-9\\-]{2,}(:\\d{1,5})?(/|\\?|$)");

	private static final Pattern wordSchemeUrlPattern = Pattern.compile("[a-zA-Z0-9]{2,}://[\\w0-9\\-]+(\\.[\\w0-9\\-]+)(:\\d{1,5})?");
	private static final Pattern wordHostPattern = Pattern.compile("([\\w0-9\\-]+\\.)+[\\w0-9\\-]{2,}(:\\d{1,5})?");
	
	/**
	 * Result parsed from a URL card.
	 * 
	 * @param context Context passed in by the activity that created the card.
	 * @param rawText The raw text as received from the last scan.
	 * @param originalLabel The "best" human-readable form of the card type to display to the user.
	 */
	public UrlCard(Context context, long cardId,
			Date time, String rawText, String subtitle,
			String originalLabel, String latitude, String longitude) {
		super(context, cardId, time, rawText, subtitle, originalLabel, latitude, longitude);
	}

	/**
	 * Result parsed from a URL card.
	 * 
	 * @param context Context passed in by the activity that created the card.
	 * @param url The URL as received from the last scan.
	 * @param originalLabel The "best" human-readable form of the card type to display to the user.
	 */
	public UrlCard(Context context, Date time, String url, String originalLabel) {
		super(context, time, url, originalLabel);
	}

	@Override
	protected void parse() {
		// do nothing here. Parsing takes location where the information is extracted.
	}

	public static boolean isUrl(String rawText) {
		// Null or empty text is never a URL.
		if(rawText != null && !"".equals(rawText)){
			// bookmark prefixes and evernote links are always treated as URLs
			if(rawText.toUpperCase().startsWith("URL:") || rawText.toUpperCase().startsWith("MEBKM:") || rawText.toLowerCase().startsWith("evernote:///view/")){
				return true;
			}

			// handle strings that start with a host, with or without a scheme
			String content = rawText.trim();
			// Each pattern must match at offset 0, not merely somewhere in the text. They are
			// tried from strict to loose, and the first fit makes the text a URL. Example:
			// "example.com/a" is a URL, "hello world" is not.
			Matcher m = schemeUrlPattern.matcher(content);
			if(!m.find() || m.start() != 0){
				m = wordSchemeUrlPattern.matcher(content);
				if(!m.find() || m.start() != 0){
					m = wordHostPattern.matcher(content);
					if(!m.find() || m.start() != 0){
						m = hostPattern.matcher(content);
						if(!m.find() || m.start() != 0){
							
							return false;
						}
					}
				}
			}
		}
		else {
			return false;
		}

		return true;
	}

	@Override
	protected ContentType resolveType() {
		return ContentType.URL;
	}

	@Override
	protected String resolveCategory(Context context) {
		return context.getString(R.string.cct_url);
	}

	@Override
	protected String buildSummary(Context context) {
		// A non-empty subtitle is shown instead of the raw text. Full text follows the same rule.
		return subtitle!=null && !"".equals(subtitle) ? subtitle : rawText;
	}

	@Override
	protected String buildFullText(Context context){
		return subtitle!=null && !"".equals(subtitle) ? subtitle : rawText;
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
			return context.getResources().getString(R.string.button_open);

		}
	}

	@Override
	public void performAction(Context context, int index) {

		switch(index) {

		default:
		case 0:
			openLink(context);
		break;
		
		}

	}

	private void openLink(Context context) {
		String url = null;
		// The subtitle is opened only when consumed is also set. Otherwise the raw text is
		// opened, even when the summary shows the subtitle.
		if (subtitle!=null && !"".equals(subtitle) && consumed){
			url = subtitle;
		}
		else {
			url = rawText;
		}
		if(url!=null && !"".equals(url)){
			if(url.toLowerCase().startsWith("market://")){
				// this is an android app, we can open the market directly
				
			} else if (url.toLowerCase().startsWith("fb://") || url.toLowerCase().startsWith("http://www.facebook.com/") || url.toLowerCase().startsWith("https://www.facebook.com/")
					|| url.toLowerCase().startsWith("http://m.facebook.com/") || url.toLowerCase().startsWith("https://m.facebook.com/")) {
				if (!UrlResolveTask.isFacebookInstalled(context)) {
					if (url.startsWith("fb://profile/")) {
						url = url.replace("fb://profile/", "http://www.facebook.com/");
					}
					if (url.startsWith("fb://")) {
						url = url.replace("fb://", "http://www.facebook.com/");
					}
				} else {
					if (url.startsWith("http://www.facebook.com/")) {
						url = url.replace("http://www.facebook.com/", "fb://");
					}
					if (url.startsWith("https://www.facebook.com/")) {
						url = url.replace("https://www.facebook.com/", "fb://");
					}
					if (url.startsWith("http://m.facebook.com/")) {
						url = url.replace("http://m.facebook.com/", "fb://");
					}
					if (url.startsWith("https://m.facebook.com/")) {
						url = url.replace("https://m.facebook.com/", "fb://");
					}
				}
			} else if (url.toLowerCase().startsWith("evernote:///view/") || url.toLowerCase().startsWith("http://www.evernote.com/view.jsp?#n=") 
					|| url.toLowerCase().startsWith("https://www.evernote.com/view.jsp?#n=") || url.toLowerCase().startsWith("http://m.evernote.com/view.jsp?#n=")
					|| url.toLowerCase().startsWith("https://m.evernote.com/view.jsp?#n=")) {
				if (!UrlResolveTask.isEvernoteInstalled(context)) {
					if (url.startsWith("evernote:///view/")) {
						url = url.replace("evernote:///view/", "https://www.evernote.com/view.jsp?#n=");
					}
				} else {
					if (url.startsWith("http://www.evernote.com/view.jsp?#n=")) {
						url = url.replace("http://www.evernote.com/view.jsp?#n=", "evernote:///view/");
					}
					if (url.startsWith("https://www.evernote.com/view.jsp?#n=")) {
						url = url.replace("https://www.evernote.com/view.jsp?#n=", "evernote:///view/");
					}
					if (url.startsWith("http://m.evernote.com/view.jsp?#n=")) {
						url = url.replace("http://m.evernote.com/view.jsp?#n=", "evernote:///view/");
					}
					if (url.startsWith("https://m.evernote.com/view.jsp?#n=")) {
						url = url.replace("https://m.evernote.com/view.jsp?#n=", "evernote:///view/");
					}
				}
			} else if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://") && !url.matches("[a-zA-Z0-9]{2,}://.*")) {
				// Only a link without a scheme is taken for a web address.
				url = "http://" + url;
			}
		}
		UrlLauncher.openUrl(context, url);
	}
}
