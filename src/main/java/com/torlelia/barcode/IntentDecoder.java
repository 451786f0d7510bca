/*
 * Turns a scan request into a set of barcode formats in two steps: parseIntent or parseUri
 * collects format names and a mode string, and parseDecodeFormats maps them. A name list takes
 * priority over the mode, but one unknown name drops the whole list and the mode decides. The mode
 * sets are shared static objects, so callers get the same set each time and must not modify it.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads the barcode formats a scan request asks for, from the SCAN intent's extras or from the
 * query of a zxing scan link. A null collection means no formats were named, so the decoder
 * preferences apply.
 */
final class IntentDecoder {

	/**
	 * Splits on bare commas; whitespace around each name is trimmed when the name is parsed.
	 */
	private static final Pattern COMMA_PATTERN = Pattern.compile(",");

	/**
	 * The product set is a subset of ONE_D_FORMATS below, which adds the other one-dimensional
	 * formats.
	 */
	static final Collection<BarcodeFormat> PRODUCT_FORMATS = EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
			BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14);
	static final Collection<BarcodeFormat> ONE_D_FORMATS = EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
			BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED,
			BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
			BarcodeFormat.CODABAR);
	static final Collection<BarcodeFormat> QR_CODE_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE);
	static final Collection<BarcodeFormat> DATA_MATRIX_FORMATS = EnumSet.of(BarcodeFormat.DATA_MATRIX);
	static final Collection<BarcodeFormat> AZTEC_FORMATS = EnumSet.of(BarcodeFormat.AZTEC);
	static final Collection<BarcodeFormat> PDF417_FORMATS = EnumSet.of(BarcodeFormat.PDF_417);

	private IntentDecoder() {
	}

	/**
	 * Formats from the extras SCAN_FORMATS (comma separated format names) and SCAN_MODE.
	 */
	static Collection<BarcodeFormat> parseIntent(Intent intent) {
		List<String> scanFormats = null;
		String scanFormatsString = intent.getStringExtra("SCAN_FORMATS");
		if (scanFormatsString != null) {
			// For example "QR_CODE, EAN_13" splits into "QR_CODE" and " EAN_13", and trim later
			// removes the space.
			scanFormats = Arrays.asList(COMMA_PATTERN.split(scanFormatsString));
		}
		return parseDecodeFormats(scanFormats, intent.getStringExtra("SCAN_MODE"));
	}

	/**
	 * Formats from the query parameters SCAN_FORMATS (repeated or comma separated) and SCAN_MODE.
	 */
	static Collection<BarcodeFormat> parseUri(Uri inputUri) {
		List<String> formats = inputUri.getQueryParameters("SCAN_FORMATS");
		// getQueryParameters gives an empty list when the parameter is absent; that becomes null
		// so the mode decides.
		if (formats != null && formats.isEmpty()) {
			formats = null;
		} else if (formats != null && formats.size() == 1 && formats.get(0) != null) {
			formats = Arrays.asList(COMMA_PATTERN.split(formats.get(0)));
		}
		return parseDecodeFormats(formats, inputUri.getQueryParameter("SCAN_MODE"));
	}

	private static Collection<BarcodeFormat> parseDecodeFormats(Iterable<String> scanFormats, String decodeMode) {
		if (scanFormats != null) {
			Collection<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
			try {
				for (String format : scanFormats) {
					// valueOf is case sensitive and throws on any name that matches no constant,
					// which ends the loop.
					formats.add(BarcodeFormat.valueOf(format.trim()));
				}
				return formats;
			} catch (IllegalArgumentException iae) {
				// an unknown format name: fall back to the scan mode
			}
		}
		// Mode strings must match exactly; an unknown or null mode falls through to null.
		if (decodeMode != null) {
			if ("PRODUCT_MODE".equals(decodeMode)) {
				return PRODUCT_FORMATS;
			}
			if ("ONE_D_MODE".equals(decodeMode)) {
				return ONE_D_FORMATS;
			}
			if ("QR_CODE_MODE".equals(decodeMode)) {
				return QR_CODE_FORMATS;
			}
			if ("DATA_MATRIX_MODE".equals(decodeMode)) {
				return DATA_MATRIX_FORMATS;
			}
			if ("AZTEC_MODE".equals(decodeMode)) {
				return AZTEC_FORMATS;
			}
			if ("PDF417_MODE".equals(decodeMode)) {
				return PDF417_FORMATS;
			}
		}
		return null;
	}
}
