/*
 * Maps country codes to domain suffixes; each table holds only the US entry, mapped to com.
 */
package com.torlelia.barcode;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class LocaleDomains {
	private static final String defaultLanguage = "en";
	private static final String defaultCountry = "US";
	private static final Map countryDomains = new HashMap();
	private static final Map languageDomains;
	private static final Map fallbackDomains;
	private static final Collection supportedLanguages;

	public static String getDefaultDomain() {
		String domain = (String) countryDomains.get(defaultCountry);
		// Falls back to com if the US entry is missing.
		return domain == null ? "com" : domain;
	}

	static {
		// languageDomains is the same map object as countryDomains, so an entry put in one shows
		// in the other.
		languageDomains = countryDomains;
		fallbackDomains = new HashMap();
		fallbackDomains.put("US", "com");
		supportedLanguages = Arrays
				.asList(new String[] { defaultLanguage });
		countryDomains.put("US", "com");
	}
}
