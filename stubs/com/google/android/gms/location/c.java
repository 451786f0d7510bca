// Stand-in for Google Play Services' location client: reports the device's last known location from android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class c
{
  private final Context context;
  private final com.google.android.gms.common.c callbacks;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private volatile boolean connected;
  
  /**
   * The stand-in always connects, so the failed listener is never called.
   */
  public c(Context context, com.google.android.gms.common.c callbacks, com.google.android.gms.common.d failedListener)
  {
    this.context = context;
    this.callbacks = callbacks;
  }
  
  /**
   * Connects and calls the connection callback on the main looper.
   */
  public void b()
  {
    this.connected = true;
    this.handler.post(new Runnable()
    {
      public void run()
      {
        if (c.this.connected) {
          c.this.callbacks.a();
        }
      }
    });
  }
  
  public void c()
  {
    this.connected = false;
  }
  
  public boolean d()
  {
    return this.connected;
  }
  
  /**
   * The newest last known location over all providers, or null when there is none.
   */
  public Location a()
  {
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
  
  /**
   * Same as d(); the name LocationUpdateCallback calls.
   */
  public boolean isConnected()
  {
    return d();
  }
  
  /**
   * Same as d(); the name LocationCallback calls.
   */
  public boolean isLocationAvailable()
  {
    return d();
  }
  
  /**
   * Same as a(); the name LocationCallback and LocationUpdateCallback call.
   */
  public Location getLocation()
  {
    return a();
  }
}
