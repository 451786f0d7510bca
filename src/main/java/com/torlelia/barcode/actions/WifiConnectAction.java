/*
 * Joins a Wi-Fi network through WifiConnector and reports the outcome in a toast. When Wi-Fi is
 * off it asks the user first; on Yes, WifiEnableListener turns the radio on and calls connectWifi
 * again once it is enabled, reading the network details back from the static fields.
 */
package com.torlelia.barcode.actions;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.torlelia.barcode.R;
import com.torlelia.barcode.wifi.WifiConnector;

public final class WifiConnectAction extends BaseAction{
	/**
	 * Shared with WifiEnableListener, which needs these values after the dialog closes; each call
	 * overwrites them.
	 */
	static String ssid = null;
	static String password = null;
	static String encryption = null;
	
	public static void connectWifi(Context context, String ssid, String password, String encryption){
		
		try {
			WifiConnectAction.ssid = ssid;
			WifiConnectAction.password = password;
			WifiConnectAction.encryption = encryption;
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()){
				int res = WifiConnector.connectWifi(wifiManager, WifiConnectAction.ssid, WifiConnectAction.password, WifiConnectAction.encryption);
				// Any result other than resultOk and resultFailed shows no toast.
				if ((res == WifiConnector.resultOk)) Toast.makeText(context, context.getString(R.string.wifi_success), Toast.LENGTH_LONG).show();
				if ((res == WifiConnector.resultFailed)) Toast.makeText(context, context.getString(R.string.wifi_not_success), Toast.LENGTH_LONG).show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(R.string.wifi_off_question);
			   	builder.setPositiveButton(context.getString(R.string.yes), new WifiEnableListener(wifiManager, context));
				 	builder.setNegativeButton(context.getString(R.string.no), new CancelListener());
				builder.create().show();
			}
		} catch (Exception e) {
			// Exceptions are only printed; the caller gets no sign of failure.
			e.printStackTrace();
		}
	}

}
