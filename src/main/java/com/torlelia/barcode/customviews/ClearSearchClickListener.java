/*
 * Clear button of the header search: a tap on a non-empty search field empties it, and a tap on an
 * already empty field hides the soft keyboard and switches the header back to its home view.
 */
package com.torlelia.barcode.customviews;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torlelia.barcode.R;

final class ClearSearchClickListener implements View.OnClickListener {

	final TorleliaHeaderComponent header;
	
	ClearSearchClickListener(TorleliaHeaderComponent header) {
		this.header = header;
	}

	@Override
	public final void onClick(View v) {
		// Clearing leaves the length at 0, so one tap clears the text and the next tap takes the
		// else branch that closes the search.
		if (header.searchInput.getText().length() > 0) {
			header.searchInput.setText("");
		} else {
			InputMethodManager inputManager = (InputMethodManager) header.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(((TorleliaHeaderComponent) header.findViewById(R.id.hiscon_header)).searchInput.getWindowToken(), 0);
			header.showHomeHeader();
		}
	}

}
