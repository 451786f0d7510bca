/*
 * Opens PreferencesActivity with request code 0 on click, so the result comes back to the owner's
 * activity. The cast needs owner.context to be an Activity.
 */
package com.torlelia.barcode.customviews;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torlelia.barcode.PreferencesActivity;

final class TorleliaHeaderPreferencesListener implements View.OnClickListener {

	final TorleliaHeaderComponent owner;
	
	TorleliaHeaderPreferencesListener(TorleliaHeaderComponent owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(owner.context, PreferencesActivity.class); 
		((Activity) owner.context).startActivityForResult(intent, 0);
	}
}
