/*
 * Test helper that starts the app under Robolectric as a launcher would. launch resolves the
 * launcher activity from the package manager and starts it. It then runs the main looper past the
 * splash delay and starts whatever activity the splash asked for. visibleTexts and savePng read
 * and draw the screen that results.
 */
package com.torlelia.barcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts the app the way the launcher does and tells what it shows. Used by AppStart and StartTest. */
final class AppLauncher {

    private AppLauncher() {
    }

    /** Launches the manifest's MAIN/LAUNCHER activity, lets the splash move on and returns the screen it opens. */
    static Activity launch() throws ClassNotFoundException {
        // Robolectric's media player plays only what it is told about: the scan beep lasts 150 ms.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every data source gets a duration of 150 ms and no preparation delay.
                return new ShadowMediaPlayer.MediaInfo(150, 0);
            }
        });
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match; the call throws IndexOutOfBoundsException if the manifest
        // declares no launcher activity.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(app, info.activityInfo.name);
        Activity splash = start(launcher);
        // Advances the main looper's clock by 1.5 s so the splash's delayed start runs. If the
        // splash starts nothing in that time, the splash itself is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? splash : start(next);
    }

    /** Starts the activity that the intent names, as the system does. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component, and asSubclass throws ClassCastException for a class
        // that is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // returned screen is fully shown.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the text views that are shown on the screen, in layout order. */
    static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false for a hidden view or one with a hidden ancestor, so the whole subtree
        // is skipped.
        if (!view.isShown()) {
            return;
        }
        // Text views with no text, or with no visible area on screen, are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    static void savePng(Activity activity, File file) throws java.io.IOException {
        View root = activity.getWindow().getDecorView();
        // A view that has not been laid out has size 0, which createBitmap rejects, so each side
        // is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the parent folders as needed, and the stream is closed even when compress
        // throws.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
