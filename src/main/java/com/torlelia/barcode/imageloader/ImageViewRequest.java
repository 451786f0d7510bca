/*
 * Pairs an ImageView with the url it asked for, so tasks and updaters can compare it with the
 * loader's current mapping.
 */
package com.torlelia.barcode.imageloader;

import android.widget.ImageView;

final class ImageViewRequest {

    /*! url of the image */
    public String url;
    /*! the image view */
    public ImageView view;

    final ImageLoader owner;

    public ImageViewRequest(ImageLoader owner, String url, ImageView view) {
        this.owner = owner;
        this.url = url;
        this.view = view;
    }
}
