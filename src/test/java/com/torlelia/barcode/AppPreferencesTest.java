/*
 * Checks that after AppPreferences is created on a fresh install, the default shared-preferences
 * file holds the preference screen's defaults. They must be stored under both literal keys and
 * string-resource keys, and the auto-open setting must read back as false.
 */
package com.torlelia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preference screen's defaults land under the keys, and with the types, that the code reads. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Before
    public void freshInstall() throws Exception {
        FreshInstall.reset();
    }

    @Test
    public void defaultsFromThePreferenceScreenAreReadUnderTheCodesKeys() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences settings = new AppPreferences(context);
        SharedPreferences stored = context.getSharedPreferences("com.torlelia.barcode_preferences", Context.MODE_PRIVATE);

        // The false fallbacks make these checks fail when a key is missing, not only when its
        // value is false.
        assertTrue(stored.getBoolean("preferences_copy_to_clipboard", false));
        assertTrue(stored.getBoolean("preferences_decode_QR", false));
        // The mask colour must be stored as a string; a value saved as an int would make getString
        // throw.
        assertEquals("2", stored.getString(context.getString(R.string.viewfinder_mask_color), null));
        // For auto-open and NFC only presence is asserted; the auto-open value is checked through
        // AppPreferences instead.
        assertTrue(stored.contains(context.getString(R.string.auto_open)));
        assertFalse(settings.isAutoOpen());
        assertTrue(stored.contains(context.getString(R.string.preferences_decode_NFC)));
    }
}
