package com.torlelia.barcode;

import android.view.View;

final class WebDoneListener implements View.OnClickListener {
    final WebContentActivity activity;

    WebDoneListener(WebContentActivity webcontentactivity) {
        activity = webcontentactivity;
    }

    @Override
    public final void onClick(View view) {
        // Closes without setting a result, unlike the header's close button.
        activity.finish();
    }
}
