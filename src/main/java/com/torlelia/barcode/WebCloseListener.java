/*
 * Closes the web content activity with result code 7226, the same code the business card back
 * button returns when the card was not opened by a view intent.
 */
package com.torlelia.barcode;

import android.view.View;

final class WebCloseListener implements View.OnClickListener {
    final WebContentActivity activity;

    WebCloseListener(WebContentActivity webcontentactivity) {
        activity = webcontentactivity;
    }

    @Override
    public final void onClick(View view) {
        activity.setResult(7226);
        activity.finish();
    }
}
