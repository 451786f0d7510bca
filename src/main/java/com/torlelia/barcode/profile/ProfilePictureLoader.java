/*
 * Single static download helper: the URL is passed through ApiRequest.route, opened as a stream
 * and decoded with BitmapFactory. Any exception is printed and yields null, and the stream is
 * closed in every case.
 */
package com.torlelia.barcode.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torlelia.barcode.ApiRequest;

import java.io.InputStream;
import java.net.URL;

public final class ProfilePictureLoader {
    
    /**
     * Downloads and decodes a picture (a profile picture, a coupon image, a card avatar). Runs off
     * the UI thread.
     * @return the picture, null if it could not be loaded
     */
    public static Bitmap loadBitmap(String pictureUrl) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            URL url = new URL(ApiRequest.route(pictureUrl));
            in = url.openStream();
            // decodeStream returns null for data it cannot decode, so a non-image answer also ends
            // as null.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
