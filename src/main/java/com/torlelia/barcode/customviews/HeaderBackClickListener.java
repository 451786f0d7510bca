/*
 * Back control in the header that switches the header to its search view through showSearch.
 */
package com.torlelia.barcode.customviews;

import android.view.View;

final class HeaderBackClickListener implements View.OnClickListener {

	final TorleliaHeaderComponent header;
	
	HeaderBackClickListener(TorleliaHeaderComponent header) {
		this.header = header;
	}

	@Override
	public final void onClick(View v) {
		header.showSearch();
	}

}
