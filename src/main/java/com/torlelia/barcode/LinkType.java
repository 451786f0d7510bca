/*
 * Names four link kinds, with NONE as the last.
 */
package com.torlelia.barcode;

enum LinkType {
	NATIVE_APP_INTENT,
	PRODUCT_SEARCH_LINK,
	ZXING_LINK,
	NONE
}
