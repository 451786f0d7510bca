// Stand-in for Google Maps' projection delegate interface, which the first-commit q and r serve and call over Binder.
package com.google.android.gms.maps.a;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.as;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public abstract interface p
  extends IInterface
{
  /**
   * The position of a screen point.
   */
  public abstract LatLng a(as point)
    throws RemoteException;
  
  /**
   * The visible region.
   */
  public abstract VisibleRegion a()
    throws RemoteException;
  
  /**
   * The screen point of a position.
   */
  public abstract as a(LatLng position)
    throws RemoteException;
}
