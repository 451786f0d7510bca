/*
 * Runs on the loader's handler thread and puts a loaded bitmap into an ImageView, after checking
 * that the view still wants this url. CONTACT images are cropped square and rounded to a circle; a
 * null bitmap shows the type's placeholder.
 */
package com.torlelia.barcode.imageloader;

import android.graphics.Bitmap;

import com.torlelia.barcode.customviews.BitmapUtils;

final class ImageViewUpdater implements Runnable {

    Bitmap bitmap;

    ImageViewRequest vreq;

    final ImageLoader loader;

    ImageType type;

    public ImageViewUpdater(ImageLoader loader, Bitmap bitmap, ImageViewRequest vreq, ImageType type) {
        this.loader = loader;
        this.bitmap = bitmap;
        this.vreq = vreq;
        this.type = type;
    }

    @Override
    public final void run() {
        // is this the requested view?
        if (!loader.isStaleImageView(vreq)) {
            // Stale views are skipped because the view may have been rebound between the post and
            // this run.
            try {
                // set item
                if (bitmap != null) {
                    if (type == ImageType.CONTACT) {
                        Bitmap bmp = BitmapUtils.cropToSquare(bitmap);
                        // A radius of half the square's width turns the square into a circle.
                        Bitmap tmp = BitmapUtils.roundCorners(bmp, bmp.getWidth() / 2);
                        vreq.view.setImageBitmap(tmp);
                    } else {
                        vreq.view.setImageBitmap(bitmap);
                    }
                } else {
                    if (type == ImageType.CONTACT) {
                        vreq.view.setImageResource(loader.avatarRes);
                    } else {
                        vreq.view.setImageResource(loader.notFoundRes);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
