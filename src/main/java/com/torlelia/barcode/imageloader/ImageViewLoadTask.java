/*
 * Background job for one ImageView request: it loads the bitmap through the loader, caches it, and
 * posts an ImageViewUpdater to the loader's handler. The check before loading skips work for views
 * already rebound, and the check after it avoids posting for them.
 */
package com.torlelia.barcode.imageloader;

import android.graphics.Bitmap;

final class ImageViewLoadTask implements Runnable {

    final ImageLoader owner;

    ImageViewRequest vreq;

    ImageType type;

    ImageViewLoadTask(ImageLoader owner, ImageViewRequest vreq, ImageType type) {
        this.owner = owner;
        this.vreq = vreq;
        this.type = type;
    }

    @Override
    public final void run() {
        try {
            // is the view stale?
            if (!owner.isStaleImageView(vreq)) {
                // load bitmap
                Bitmap bmp = owner.loadBitmap(vreq.url);

                // A failed load posts nothing, so the placeholder set by displayImage stays.
                if (bmp != null) {
                    // store bitmap in cache
                    owner.memoryCache.put(vreq.url, bmp);

                    // is the view stale?
                    if (!owner.isStaleImageView(vreq)) {
                        // create new image updater and post with handler
                        ImageViewUpdater bd = new ImageViewUpdater(owner, bmp, vreq, type);
                        owner.handler.post(bd);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
