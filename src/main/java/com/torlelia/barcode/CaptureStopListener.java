package com.torlelia.barcode;

import android.view.View;

final class CaptureStopListener
    implements android.view.View.OnClickListener
{

    CaptureStopListener(CaptureActivity captureactivity)
    {
        activity = captureactivity;
    }

    @Override
    public final void onClick(View view)
    {
        // Every click is delegated to the activity through access$2600.
        CaptureActivity.access$2600(activity);
    }

    final CaptureActivity activity;
}
