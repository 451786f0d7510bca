/*
 * Wraps the app's private shared preferences file: the first instance in the process loads the XML
 * defaults, and each getter or setter then reads or writes one key whose name comes from a string
 * resource.
 */
package com.torlelia.barcode;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AppPreferences {
  /**
   * Static, so only the first instance created in the process applies the defaults.
   */
  private static boolean defaultsLoaded = false;
  private SharedPreferences preferences;
  private Context context;

  public AppPreferences(Context context) {
    this.context = context;
    if (!defaultsLoaded) {
      // Defaults only fill keys that have no value yet, so saved choices are kept.
      PreferenceManager.setDefaultValues(context, "com.torlelia.barcode_preferences", Context.MODE_PRIVATE, R.xml.preferences, true);
      defaultsLoaded = true;
    }
    preferences = context.getSharedPreferences("com.torlelia.barcode_preferences", Context.MODE_PRIVATE);
  }

  public void saveScanActivity(int scanActivity) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt(context.getString(R.string.preferences_is_scan_activity),
    scanActivity);
    // commit writes synchronously on the calling thread.
    editor.commit();
  }

  public boolean isAutoOpen() {
    return preferences.getBoolean(context.getString(R.string.auto_open), false);
  }

  public boolean isDefaultBrowser() {
    return preferences.getBoolean(context.getString(R.string.default_browser), false);
  }

  public boolean isNfcDecodeEnabled() {
    return preferences.getBoolean(context.getString(R.string.preferences_decode_NFC), false);
  }
  
  public int getScanActivity() {
    // Returns 1 when no value has been saved.
    return preferences.getInt(context.getString(R.string.preferences_is_scan_activity),1);
  }

}
