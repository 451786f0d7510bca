/*
 * Starts the barcode generator for the text now in the input field, passing it both as the content
 * to encode and as the screen title.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

final class TextGenerateClickListener implements View.OnClickListener {
	final TextBarcodeFragment fragment;
	private final EditText input;

	TextGenerateClickListener(TextBarcodeFragment fragment,
			EditText input) {
		this.fragment = fragment;
		this.input = input;
	}

	public final void onClick(View view) {
		String text = this.input.getText().toString();
		Intent genIntent = new Intent(fragment.getActivity(), BarcodeGenerator.class);
		genIntent.putExtra("content", text);

		// Set plain text as Title
		genIntent.putExtra("appTitle", text);

		// Started through the fragment with request code 0, so the result returns to the
		// fragment's onActivityResult.
		fragment.startActivityForResult(genIntent, 0);

	}
}
