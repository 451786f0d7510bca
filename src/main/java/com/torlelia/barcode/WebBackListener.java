/*
 * Moves the activity's web view one page back in its history when the back button is tapped.
 */
package com.torlelia.barcode;

import android.view.View;

final class WebBackListener implements View.OnClickListener {
    final WebContentActivity activity;

    WebBackListener(WebContentActivity webcontentactivity) {
        activity = webcontentactivity;
    }

    @Override
    public final void onClick(View view) {
        activity.webView.goBack();
    }
}
