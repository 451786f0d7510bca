/*
 * Opens HistoryMapActivity when the header's map control is tapped.
 */
package com.torlelia.barcode.customviews;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torlelia.barcode.HistoryMapActivity;

final class HistoryMapClickListener implements View.OnClickListener {

	final TorleliaHeaderComponent header;
	
	HistoryMapClickListener(TorleliaHeaderComponent torleliaHeaderComponent) {
		header = torleliaHeaderComponent;
	}

	@Override
	public final void onClick(View v) {
        // header.context must be an Activity, because the next line casts it in order to start the
        // map screen for a result with request code 0.
        final Intent intent = new Intent(header.context, HistoryMapActivity.class);
        ((Activity) header.context).startActivityForResult(intent, 0);
	}

}
