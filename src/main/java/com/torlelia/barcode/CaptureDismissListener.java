package com.torlelia.barcode;

import android.content.DialogInterface;

final class CaptureDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    CaptureDismissListener(CaptureActivity captureactivity)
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
