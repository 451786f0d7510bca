/*
 * Picks the splash screen's next activity. The first run goes to the tutorial and sets tut_shown
 * to true. Later runs go to the capture screen. Both use the splash screen's request code.
 */
package com.torlelia.barcode;

import android.content.Intent;
import android.content.SharedPreferences;

final class SplashNavigationRunnable implements Runnable {

	final SplashScreen screen;
	
	SplashNavigationRunnable(final SplashScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public final void run() {
		Intent intent;
		if (!screen.preferences.getBoolean("tut_shown", false)) {
			final SharedPreferences.Editor editor = screen.preferences.edit();
			editor.putBoolean("tut_shown", true);
			// commit writes synchronously, so the flag is stored before the tutorial starts.
			editor.commit();
			intent = new Intent(screen, TutorialActivity.class);
		} else {
			intent = new Intent(screen, CaptureActivity.class);
		}
		screen.startActivityForResult(intent, screen.requestCode);
	}
	
}
