/*
 * Text watcher on the header search field that follows the text with the clear button: shown once
 * text appears, hidden once the text is emptied.
 */
package com.torlelia.barcode.customviews;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {

	final TorleliaHeaderComponent header;
	
	SearchTextWatcher(TorleliaHeaderComponent header) {
		this.header = header;
	}

	@Override
	public final void afterTextChanged(Editable s) {

	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// The button is shown only while the search input is visible; with text present but the
		// input hidden, its visibility is left as it is.
		if (s != null 
				&& s.length() > 0
				&& header.searchInput.getVisibility() == View.VISIBLE 
				&& header.clearButton.getVisibility() != View.VISIBLE) {
			header.clearButton.setVisibility(View.VISIBLE);
		} else if (s == null || s.length() == 0) {
			header.clearButton.setVisibility(View.GONE);
		}
	}

}
