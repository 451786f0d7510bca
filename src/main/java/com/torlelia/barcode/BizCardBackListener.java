/*
 * Handles the back button of the business card screen, either returning to the app's start screen
 * or handing a result back to the caller, depending on how the hosting activity was launched.
 */
package com.torlelia.barcode;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class BizCardBackListener implements View.OnClickListener {
    final Activity activity;

    BizCardBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // A card opened through a view intent has no in-app caller to return to, so the splash
        // screen is started with the action "no_delay" and this activity finishes.
        if (activity.getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            Intent intent = new Intent(activity.getApplicationContext(), SplashScreen.class);
            intent.setAction("no_delay");
            activity.startActivity(intent);
            activity.finish();
            return;
        } else {
            // Otherwise result 7226 goes back to the caller, the same code as the web close button.
            activity.setResult(7226);
            activity.finish();
            return;
        }
    }
}
