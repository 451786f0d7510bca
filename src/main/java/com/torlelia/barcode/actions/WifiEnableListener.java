package com.torlelia.barcode.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

/**
 * Yes button of the Wi-Fi-off prompt in WifiConnectAction.
 */
final class WifiEnableListener implements DialogInterface.OnClickListener {
	private final WifiManager wifi;
	private final Context context;
	
  WifiEnableListener(WifiManager wifiManager, Context mainContext) {
  	this.wifi = wifiManager;
  	this.context = mainContext;
  }

  public final void onClick(DialogInterface dialog, int which) {
  	wifi.setWifiEnabled(true);
  	// Waits, without holding the UI thread, until the radio reports it is enabled. The state
  	// broadcast is sticky, so a radio that is already on answers at once.
  	context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
  		@Override
  		public void onReceive(Context receiverContext, Intent intent) {
  			if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLED) {
  				context.getApplicationContext().unregisterReceiver(this);
  				// Reenters connectWifi with the stored values; Wi-Fi now reports enabled, so it
  				// takes the connect branch.
  				WifiConnectAction.connectWifi(context, WifiConnectAction.ssid, WifiConnectAction.password, WifiConnectAction.encryption);
  			}
  		}
  	}, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
  }

}
