// Stand-in for Google Play Services' location client: reports the device's last known location from android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

public class LocationClient
{
  private final Context context;
  private final ConnectionCallbacks callbacks;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private volatile boolean connected;
  
  /**
   * The stand-in always connects, so the failed listener is never called.
   */
  public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
  {
    this.context = context;
    this.callbacks = callbacks;
  }
  
  /**
   * Connects and calls the connection callback on the main looper.
   */
  public void connect()
  {
    this.connected = true;
    this.handler.post(new Runnable()
    {
      public void run()
      {
        if (LocationClient.this.connected) {
          LocationClient.this.callbacks.onConnected();
        }
      }
    });
  }
  
  public void disconnect()
  {
    this.connected = false;
  }
  
  public boolean isConnected()
  {
    return this.connected;
  }
  
  /**
   * The newest last known location over all providers, or null when there is none.
   */
  public Location getLastLocation()
  {
    // There is no connection check: Play Services' getLastLocation throws IllegalStateException
    // when the client is not connected.
    LocationManager manager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
    Location newest = null;
    for (String provider : manager.getAllProviders()) {
      try
      {
        Location location = manager.getLastKnownLocation(provider);
        if ((location != null) && ((newest == null) || (location.getTime() > newest.getTime()))) {
          newest = location;
        }
      }
      catch (SecurityException e)
      {
        // No permission for this provider: it gives no location.
      }
    }
    return newest;
  }
}
