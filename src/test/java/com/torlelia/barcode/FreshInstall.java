/*
 * Returns the app's static state to what a new process starts with. reset first drains the
 * AsyncTask serial queue through finishBackgroundTasks, then writes each listed static field
 * through the reflective set helper. The test classes call reset before each test and
 * finishBackgroundTasks after it.
 */
package com.torlelia.barcode;

import android.os.AsyncTask;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ProfileSession;

import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Each test is a new install, but Robolectric keeps the app's static fields from the tests before. */
public final class FreshInstall {

    private FreshInstall() {
    }

    /** Forgets the open database, the session and the loaded preference defaults, as a new process would. */
    public static void reset() throws Exception {
        // The background tasks of the test before (statistics, URL resolving) end first, so that none
        // of them opens the old database again after the reset.
        finishBackgroundTasks();
        set(AppPreferences.class, "defaultsLoaded", false);
        set(AppState.class, "flagLoaded", false);
        set(DbManager.class, "instance", null);
        set(ProfileSession.class, "instance", null);
        set(com.facebook.Session.class, "activeSession", null);
        set(com.google.android.gms.internal.ey.class, "defaultAccount", null);
        for (String flag : new String[] {"headRequestPending", "selectedItemDeleted", "reloadHistoryMap", "historyCleared"}) {
            set(ProfileSession.class, flag, false);
        }
        set(CaptureActivity.class, "rateDialogShown", false);
        set(CaptureActivity.class, "lastBackPressTime", 0L);
    }

    /** Waits until the app's background tasks queued so far (statistics, URL resolving) have run. */
    public static void finishBackgroundTasks() throws Exception {
        // An empty task queued behind all others: the serial executor runs tasks one at a time in
        // order, so once this one is done every earlier task is done too.
        FutureTask<Object> drained = new FutureTask<Object>(new Runnable() {
            public void run() {
            }
        }, null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        // Gives up with a TimeoutException after 60 s rather than hanging when a queued task never
        // ends.
        drained.get(60, TimeUnit.SECONDS);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        // Only fields declared on the type itself are found; setAccessible opens private ones, and
        // the null target works only for static fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
