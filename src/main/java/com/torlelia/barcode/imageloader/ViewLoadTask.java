/*
 * Background job for one view-background request: it loads the bitmap, stores it in the memory
 * cache, and posts a DrawableUpdater if the view still wants this url.
 */
package com.torlelia.barcode.imageloader;

import android.graphics.Bitmap;

final class ViewLoadTask implements Runnable {

    final ImageLoader owner;

    ViewRequest vreq;

    ViewLoadTask(ImageLoader owner, ViewRequest vreq) {
        this.owner = owner;
        this.vreq = vreq;
    }

    @Override
    public final void run() {
        try {
            // is the view stale?
            if (!owner.isStaleView(vreq)) {
                // load bitmap
                Bitmap bmp = owner.loadBitmap(vreq.url);

                // store bitmap in cache
                owner.memoryCache.put(vreq.url, bmp);

                // is the view stale?
                if (!owner.isStaleView(vreq)) {
                    // create new image updater and post with handler
                    DrawableUpdater bd = new DrawableUpdater(owner, bmp, vreq);
                    // Unlike ImageViewLoadTask, this posts even for a null bitmap, and
                    // DrawableUpdater then sets the default coupon background.
                    owner.handler.post(bd);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
