package com.torlelia.barcode.customviews;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torlelia.barcode.PreferencesActivity;

/**
 * Does the same as TorleliaHeaderPreferencesListener: it starts PreferencesActivity with request code
 * 0. owner.context must be an Activity.
 */
final class TorleliaHeaderPreferencesButtonListener implements View.OnClickListener {
	
	final TorleliaHeaderComponent owner;
	
	TorleliaHeaderPreferencesButtonListener(TorleliaHeaderComponent owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(owner.context, PreferencesActivity.class);
		((Activity) owner.context).startActivityForResult(intent, 0);
	}
}
