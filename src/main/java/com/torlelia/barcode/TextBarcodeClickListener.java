/*
 * On click, reads the current text of the given input field and passes it to the plain-text
 * barcode activity's generateBarcode.
 */
package com.torlelia.barcode;

import android.view.View;
import android.widget.EditText;

final class TextBarcodeClickListener implements View.OnClickListener {
	final PlainTextBarcode activity;
	private final EditText input;

	TextBarcodeClickListener(PlainTextBarcode activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	public final void onClick(View view) {
		String text = this.input.getText().toString();
		this.activity.generateBarcode(text);
	}
}
