/*
 * Finishes an activity after 300 seconds without a reset, using one scheduled task on a single
 * daemon thread. Each reset cancels any pending task and schedules a fresh one. startMonitoring
 * also registers a battery-change receiver, and stopMonitoring cancels the task and unregisters
 * the receiver. Once shutdown stops the executor, later resets schedule nothing.
 */
package com.torlelia.barcode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class IdleTimeoutMonitor {
	private final Activity activity;
	private final ScheduledExecutorService executor = Executors
			.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
	private final BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
	/**
	 * The pending finish task, or null when none is scheduled.
	 */
	private ScheduledFuture timeoutTask = null;

	IdleTimeoutMonitor(Activity activity) {
		this.activity = activity;
		resetTimeout();
	}

	final void cancelTimeout() {
		if (this.timeoutTask != null) {
			// Passing true interrupts the task if it is already running.
			this.timeoutTask.cancel(true);
			this.timeoutTask = null;
		}
	}

	final void resetTimeout() {
		cancelTimeout();
		if (!this.executor.isShutdown())
			try {
				// A rejection from the executor is swallowed, leaving no timeout scheduled.
				this.timeoutTask = this.executor.schedule(
						new FinishActivityListener(this.activity), 300L,
						TimeUnit.SECONDS);
			} catch (RejectedExecutionException e) {
			}
	}

	public final void stopMonitoring() {
		cancelTimeout();
		// Must follow startMonitoring, because unregistering a receiver that is not registered
		// throws.
		this.activity.unregisterReceiver(batteryReceiver);
	}

	public final void startMonitoring() {
		this.activity.registerReceiver(batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		resetTimeout();
	}

	final void shutdown() {
		cancelTimeout();
		this.executor.shutdown();
	}
}
