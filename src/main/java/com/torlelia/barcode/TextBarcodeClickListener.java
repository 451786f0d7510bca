package com.torlelia.barcode;

import android.view.View;
import android.widget.EditText;

final class TextBarcodeClickListener implements View.OnClickListener {
	final PlainTextBarcode activity;
	private final EditText input;

	TextBarcodeClickListener(PlainTextBarcode txtBarcode, EditText paramEditText) {
		this.activity = txtBarcode;
		this.input = paramEditText;
	}

	public final void onClick(View paramView) {
		// The text goes to the generator as typed, so empty input is passed unchanged.
		String text = this.input.getText().toString();
		this.activity.generateBarcode(text);
	}
}
