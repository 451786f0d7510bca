/*
 * Loads images from disk into Views and ImageViews off the main thread, with a memory cache in
 * front. displayImage and displayBackground record the url each view now wants, show a cached
 * bitmap at once, or else show a placeholder and submit a load task to a pool of five threads. The
 * task decodes a downsampled bitmap, caches it and posts an updater to the handler. Both steps
 * re-check the recorded url, so a view rebound to another url in the meantime is not overwritten.
 */
package com.torlelia.barcode.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.torlelia.barcode.R;
import com.torlelia.barcode.customviews.BitmapUtils;
import com.torlelia.barcode.profile.ImageFileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {

    final Context context;

	ImageStorage storage;

	ExecutorService executor;

    /**
     * Keyed weakly by view, so entries go away with the views. It is wrapped as synchronized
     * because load tasks read it on pool threads while the UI thread writes it.
     */
    private Map imageViewUrls = Collections.synchronizedMap(new WeakHashMap());

    /**
     * Holds the same mapping as imageViewUrls, for views whose background is set.
     */
    private Map viewUrls = Collections.synchronizedMap(new WeakHashMap());

    ImageCache memoryCache = new ImageCache();

    /**
     * Created with no Looper argument, so it binds to the thread that builds the loader; updaters
     * run there, which must be the UI thread for view changes.
     */
    Handler handler = new Handler();

    /**
     * Target edge in pixels for downsampling, chosen in the constructor.
     */
    final int thumbnailSize;
    final int notFoundRes = R.drawable.not_found;
    final int avatarRes = R.drawable.avatar_contact;
    final int couponRes = R.drawable.defaultcoupon;


    public ImageLoader(Context context, int itemCount) {
        // initialize image storage
        this.storage = new ImageStorage(context);

        // start executor service
        executor = Executors.newFixedThreadPool(5);
        // store context
        this.context = context;

        // get device density
        int density = context.getResources().getDisplayMetrics().densityDpi;
        // calculate thumbnail size
        switch (density) {
            // Each density has a larger size for fewer than 25 items and a smaller one for 25 or
            // more: XHIGH with 30 items gives 135. Medium, high and unlisted densities share 90
            // and 135.
            case DisplayMetrics.DENSITY_LOW:
                if (itemCount >= 25) {
                    thumbnailSize = 45;
                } else {
                    thumbnailSize = 68;
                }
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                if (itemCount >= 25) {
                    thumbnailSize = 90;
                } else {
                    thumbnailSize = 135;
                }
                break;
            case DisplayMetrics.DENSITY_HIGH:
                if (itemCount >= 25) {
                    thumbnailSize = 90;
                } else {
                    thumbnailSize = 135;
                }
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                if (itemCount >= 25) {
                    thumbnailSize = 135;
                } else {
                    thumbnailSize = 180;
                }
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                if (itemCount >= 25) {
                    thumbnailSize = 180;
                } else {
                    thumbnailSize = 270;
                }
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                if (itemCount >= 25) {
                    thumbnailSize = 270;
                } else {
                    thumbnailSize = 360;
                }
                break;
            default:
                if (itemCount >= 25) {
                    thumbnailSize = 90;
                }
                else {
                    thumbnailSize = 135;
                }
        }
    }

    /*! decodes the bitmap with resampling */
    private Bitmap decodeSampled(File file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // decode only the bounds of the file
            options.inJustDecodeBounds = true;
            // The first pass reads only the dimensions, so no pixels are allocated. The stream is
            // opened again for the real decode because this one has been consumed.
            FileInputStream stream = new FileInputStream(file);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();

            // find out the file bounds
            int width = options.outWidth;
            int height = options.outHeight;
            int scale = 1;

            // calculate the scale factor
            while (true) {
                // Halves while both halved sides stay at least thumbnailSize, giving a
                // power-of-two sample size. A 1000x800 image with size 135 goes to 500x400, then
                // 250x200, and stops at scale 4 because 125 is below 135.
                if ((width / 2 >= thumbnailSize) && (height / 2 >= thumbnailSize)) {
                    width /= 2;
                    height /= 2;
                    scale *= 2;
                } else {
                    break;
                }
            }

            // decode with sampling
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            stream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options2);
            stream.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            // A missing file returns null without logging so loadBitmap can fall back; other I/O
            // errors are logged and also give null.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*! loads the bitmap from internal storage or external storage */
    Bitmap loadBitmap(String url) {
        File file = storage.fileFor(url);
        Bitmap bmp = null;
        try {
            bmp = decodeSampled(file);
            // Falls back to ImageFileCache in the external files directory when the storage file
            // is missing or cannot be decoded. Any Throwable, such as an OutOfMemoryError while
            // decoding, yields null.
            if (bmp == null) {
                bmp = ImageFileCache.loadImage(this.context.getExternalFilesDir(null), url);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /*! display background for a view */
    public final void displayBackground(String url, View view) {
        // get image url for the view with holder.
        viewUrls.put(view, url);

        // get bitmap from memory and display it
        Bitmap bmp;
        bmp = memoryCache.get(url);
        if (bmp != null) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bmp));
            } else {
                view.setBackground(new BitmapDrawable(context.getResources(), bmp));
            }
        } else {
            // On a miss the placeholder is set now, and the task replaces it later only if the
            // view still wants this url.
            ViewRequest vreq = new ViewRequest(this, url, view);

            // submit a load task
            executor.submit(new ViewLoadTask(this, vreq));

            // set default image reference
            view.setBackgroundResource(couponRes);
        }
    }

    /*! display image for own image view */
    public final void displayImage(String url, ImageView view, ImageType type) {
        try {
            // get image url for the view with holder.
            imageViewUrls.put(view, url);

            // get bitmap from memory and display it
            Bitmap bitmap;
            bitmap = memoryCache.get(url);
            if (bitmap != null) {
                // CONTACT images are cropped to a square and rounded with a radius of half the
                // width, which gives a circle; ImageViewUpdater does the same.
                if (type == ImageType.CONTACT) {
                    Bitmap bmp = BitmapUtils.cropToSquare(bitmap);
                    Bitmap tmp = BitmapUtils.roundCorners(bmp, bmp.getWidth() / 2);
                    view.setImageBitmap(tmp);
                } else {
                    view.setImageBitmap(bitmap);
                }
            } else {
                // On a miss the placeholder depends on the type: the avatar for CONTACT and the
                // not-found image otherwise.
                ImageViewRequest vreq = new ImageViewRequest(this, url, view);

                // submit a load task
                executor.submit(new ImageViewLoadTask(this, vreq, type));

                // set default image reference
                if (type == ImageType.CONTACT) {
                    view.setImageResource(avatarRes);
                } else {
                    view.setImageResource(notFoundRes);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /*! is this stale image view request */
    final boolean isStaleImageView(ImageViewRequest vreq) {
        // A request is stale when its view is no longer mapped or is mapped to another url. For
        // example, a recycled list row asked first for A and then for B makes the A request stale.
        String url = (String)imageViewUrls.get(vreq.view);
        if (url == null || !url.equals(vreq.url)) {
            return true;
        } else {
            return false;
        }
    }

    /*! is this stale view request */
    final boolean isStaleView(ViewRequest vreq) {
        // Same test as isStaleImageView, made against the background map.
        String url = (String) viewUrls.get(vreq.view);
        if (url == null || !url.equals(vreq.url)) {
            return true;
        } else {
            return false;
        }
    }
}
