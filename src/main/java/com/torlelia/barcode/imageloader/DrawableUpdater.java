/*
 * Runs on the loader's handler thread and applies a loaded bitmap as a view's background, but only
 * once the view is confirmed still to want this url. A null bitmap gives the default coupon
 * background instead.
 */
package com.torlelia.barcode.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class DrawableUpdater implements Runnable {

    Bitmap bitmap;

    ViewRequest vreq;

    final ImageLoader loader;


    public DrawableUpdater(ImageLoader loader, Bitmap bitmap, ViewRequest vreq) {
        this.loader = loader;
        this.bitmap = bitmap;
        this.vreq = vreq;
    }

    @Override
    public final void run() {
        // is this the requested view?
        if (!loader.isStaleView(vreq)) {
            // Checked again here because the view may have been bound to another url between the
            // post and this run; a stale view is left untouched.
            try {
                // set item
                if (bitmap != null) {
                    // setBackground exists only from API 16 (Jelly Bean), so older releases use
                    // setBackgroundDrawable.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        vreq.view.setBackgroundDrawable(new BitmapDrawable(loader.context.getResources(), bitmap));
                    } else {
                        vreq.view.setBackground(new BitmapDrawable(loader.context.getResources(), bitmap));
                    }
                } else {
                    vreq.view.setBackgroundResource(loader.couponRes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
