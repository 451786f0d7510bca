/*
 * Saves, loads, checks and deletes PNG images in a given directory under a hidden name built from
 * a dot, the given filename and ".png". All four methods use that same name, so a name like
 * "avatar" always refers to ".avatar.png".
 */
package com.torlelia.barcode.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageFileCache {
    
    public static boolean imageExists(File directory, String filename) {
        File imageFile = new File(directory, ("." + filename + ".png"));
        return imageFile.exists();
    }
    
    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
     * callers can call this without first calling imageExists.
     */
    public static Bitmap loadImage(File directory, String filename) {
        File imageFile = null;
        try {
            imageFile = new File(directory, ("." + filename + ".png"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imageFile != null)
            return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        else
            return null;
    }
    
    /**
     * The quality value 100 has no effect on lossless PNG. Only IOException is caught and logged,
     * so the caller gets no signal that the write failed.
     */
    public static void saveImage(File directory, String filename, Bitmap bitmap) {
        
        File imageFile = new File(directory, ("." + filename + ".png"));
        
        FileOutputStream out;
        try {
            out = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            
            Log.w("ExternalStorage", "Error writing " + imageFile, e);
        }
    }
    
    public static void deleteImage(File directory, String filename) {
        
        File imageFile = new File(directory, ("." + filename + ".png"));
        
        // The boolean result is ignored, so deleting a missing file does nothing.
        imageFile.delete();
    }
}
