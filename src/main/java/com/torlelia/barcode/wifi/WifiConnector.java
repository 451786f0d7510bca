/*
 * Turns an SSID, password and encryption type into a WifiConfiguration, registers it with
 * WifiManager and asks the system to switch to it. Each branch builds the configuration, calls
 * addNetwork, then passes the returned id to enableNetwork; only the enable result decides the
 * returned code.
 */
package com.torlelia.barcode.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

public final class WifiConnector {

	public static int resultOk = 1;
	public static int resultAlt = 2;
	public static int resultFailed = -1;
	
	/**
	 * Adds and enables a WPA or WEP network.
	 * 
	 * @return {@link #resultOk} on success, {@link #resultFailed} otherwise
	 * */
	public static int connectWifi(WifiManager wifiManager, String ssid, String password, String encryption) {
		int netId = 0;
		// Starts as failure, so any path that does not get true from enableNetwork returns
		// resultFailed.
		int resultCode = resultFailed;
		
		// Encryption is compared case-insensitively. Any value other than WPA or WEP returns
		// resultFailed without touching the WifiManager; a null encryption throws
		// NullPointerException.
		if(encryption.equalsIgnoreCase("WPA")) {
			WifiConfiguration wc = new WifiConfiguration(); 
	        // WifiConfiguration expects plain-text SSIDs and keys in double quotes; for example
	        // ssid Home is stored as "Home".
	        wc.SSID = "\"" + ssid + "\""; 
	        wc.preSharedKey = "\"" + password + "\"";
	        // Marking it hidden makes the system probe for the SSID by name, so an access point
	        // that does not broadcast it can still be joined.
	        wc.hiddenSSID = true;
	        wc.status = WifiConfiguration.Status.ENABLED;    
	        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
	        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
	        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
	        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
	        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
	        wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);        

	        // addNetwork yields the new network id, or -1 if the configuration is rejected; the id
	        // goes straight to enableNetwork.
	        netId = wifiManager.addNetwork(wc);
	  
	      	Log.d("WifiPreference", "add Network returned " + netId );
	      		      	
	      	// The true argument disables the other saved networks so the device attempts this one.
	      	boolean enabled = wifiManager.enableNetwork(netId,	true);
	      	Log.d("WifiPreference", "enableNetwork returned " + enabled );
	    
	      	if (enabled == true) {
	      		resultCode = resultOk;
	      	}
		}
		else if (encryption.equalsIgnoreCase("WEP")) {
			 WifiConfiguration wifiConfig = new WifiConfiguration();
			 
		     wifiConfig.SSID = "\"" + ssid + "\"";
		     wifiConfig.hiddenSSID = true;
		     // Saved disabled; the enableNetwork call below is what activates it.
		     wifiConfig.status = WifiConfiguration.Status.DISABLED;
		        
		     wifiConfig.priority = 40;

		     wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		     wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		     wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

		     wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);	
		     wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		     wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		     wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);		    
		        
		     wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		     wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		        
		     wifiConfig.wepKeys[0] = "\"" + password + "\""; //This is the WEP Password
		     wifiConfig.wepTxKeyIndex = 0;
		     
		     wifiManager.setWifiEnabled(true);		     		        	
		 
		     netId = wifiManager.addNetwork(wifiConfig);
		  
		     Log.d("WifiPreference", "add Network returned " + netId );
		     // saveConfiguration runs inside the log message, so persisting the network list
		     // happens as a side effect of this line.
		     Log.d("WifiPreference", "saveConfiguration returned " + wifiManager.saveConfiguration());
		      	
		     boolean enabled = wifiManager.enableNetwork(netId,	true);
		     Log.d("WifiPreference", "enableNetwork returned " + enabled );
		     if (enabled == true) {
		      	resultCode = resultOk;
		     }		      	
		}
						
		return resultCode;
	}

}
