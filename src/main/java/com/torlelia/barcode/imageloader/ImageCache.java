/*
 * get and put share one synchronized map, so single calls from several threads do not corrupt it.
 * Entries are never removed: a reclaimed bitmap leaves its key behind, and get then answers null,
 * the same as a miss.
 */
package com.torlelia.barcode.imageloader;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Memory cache of the loaded images, keyed by URL. The bitmaps are held softly, so the system
 * can reclaim them when memory runs low; a reclaimed image is loaded again.
 */
final class ImageCache {

    private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    /*! bitmap stored for the url, null if none */
    public final Bitmap get(String url) {
        SoftReference<Bitmap> ref = cache.get(url);
        if (ref == null) {
            return null;
        }
        return ref.get();
    }

    /*! store a bitmap for the url; a null bitmap stores nothing */
    public final void put(String url, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // A second put for the same url replaces the earlier reference.
        cache.put(url, new SoftReference<Bitmap>(bitmap));
    }
}
