package com.torlelia.barcode;

import android.content.DialogInterface;

final class RateNoListener
    implements android.content.DialogInterface.OnClickListener
{

    RateNoListener(CaptureActivity captureactivity)
    {
        activity = captureactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Only closes the dialog; the stored activity reference is not used.
        dialoginterface.dismiss();
    }

    final CaptureActivity activity;
}
