package com.torlelia.barcode.actions;

import android.content.Context;
import android.content.DialogInterface;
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
  	// spin until the radio reports it is enabled
  	while (!wifi.isWifiEnabled());
  	// Reenters connectWifi with the stored values; Wi-Fi now reports enabled, so it takes the
  	// connect branch.
  	WifiConnectAction.connectWifi(context, WifiConnectAction.ssid, WifiConnectAction.password, WifiConnectAction.encryption);
  }

}
