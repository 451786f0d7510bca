package com.torlelia.barcode;

import android.view.View;

final class WebCloseListener implements View.OnClickListener {
    final WebContentActivity activity;

    WebCloseListener(WebContentActivity webcontentactivity) {
        activity = webcontentactivity;
    }

    @Override
    public final void onClick(View view) {
        // Closes without setting a result, unlike the done button.
        activity.finish();
    }
}
