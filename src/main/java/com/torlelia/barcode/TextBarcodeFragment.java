/*
 * Shows a page with a text field and a button that opens the barcode generator for the typed text,
 * and gives the page controller a title and icon.
 */
package com.torlelia.barcode;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torlelia.barcode.customviews.PageController;

public final class TextBarcodeFragment extends Fragment implements
		PageController {

	@Override
	public final int getTitleResId() {
		return R.string.text;
	}

	/**
	 * Filtering and reset have no effect on this page.
	 */
	@Override
	public final void setFilter(String filter) {
	}

	@Override
	public final int getIconResId() {
		return R.drawable.clipboard_dark;
	}

	@Override
	public final void reset() {
	}
	
	
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.text_to_qrcode, container, false);

		final EditText input = (EditText) view.findViewById(R.id.editText1);
		input.clearFocus();
		View button = view.findViewById(R.id.button1);
		button.setOnClickListener(new TextGenerateClickListener(this, input));

		return view;
	}


}
