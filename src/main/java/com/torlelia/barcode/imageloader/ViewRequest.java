/*
 * Pairs a View with the url of its requested background, so tasks and updaters can compare it with
 * the loader's current mapping.
 */
package com.torlelia.barcode.imageloader;

import android.view.View;

final class ViewRequest {

    /*! url of the image */
    public String url;
    /*! the view */
    public View view;

    final ImageLoader owner;

    public ViewRequest(ImageLoader owner, String url, View view) {
        this.owner = owner;
        this.url = url;
        this.view = view;
    }
}
