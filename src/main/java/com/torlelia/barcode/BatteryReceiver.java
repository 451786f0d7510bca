/*
 * Reacts only to battery-changed broadcasts and turns the plug state into a call on the monitor it
 * was built with: resetTimeout when the device runs on battery, cancelTimeout when it is plugged
 * in.
 */
package com.torlelia.barcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Battery state receiver of IdleTimeoutMonitor: no timeout runs while the device is plugged in;
 * on battery the timeout starts again.
 */
final class BatteryReceiver extends BroadcastReceiver {
	final IdleTimeoutMonitor monitor;

	BatteryReceiver(IdleTimeoutMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			// 0 on battery, a power source type otherwise
			boolean onBatteryNow = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
			// A missing plugged extra gives -1 and so also counts as on battery.
			if (onBatteryNow) {
				monitor.resetTimeout();
			} else {
				monitor.cancelTimeout();
			}
		}
	}
}
