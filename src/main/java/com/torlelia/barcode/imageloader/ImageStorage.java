/*
 * Chooses one directory for cached image files and maps a name to a file there. The directory is
 * the app's external files directory when external storage is mounted and the cache directory
 * otherwise.
 */
package com.torlelia.barcode.imageloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/*! image storage on the external storage or on the cache directory */
public final class ImageStorage {

    private File directory;

    /*! initializate the storing on the cache or exernal storage */
    public ImageStorage(final Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            directory = context.getExternalFilesDir(null);
        } else {
            directory = context.getCacheDir();
        }
        // Creates the directory if it does not exist yet.
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    /*! returns the file object for given name */
    public final File fileFor(final String filename) {
        // The name gets a leading dot and a .png suffix, so "abc" becomes ".abc.png".
        final String name = "." + filename + ".png";
        return new File(directory, name);
    }
}
