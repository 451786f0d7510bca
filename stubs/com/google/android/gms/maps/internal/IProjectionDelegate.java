// Stand-in for Google Maps' projection delegate interface, which ProjectionDelegateStub and
// ProjectionDelegateProxy serve and call over Binder.
package com.google.android.gms.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.as;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public abstract interface IProjectionDelegate
  extends IInterface
{
  /**
   * The position of a screen point.
   */
  public abstract LatLng fromScreenLocation(as point)
    throws RemoteException;
  
  /**
   * The visible region.
   */
  public abstract VisibleRegion getVisibleRegion()
    throws RemoteException;
  
  /**
   * The screen point of a position.
   */
  public abstract as toScreenLocation(LatLng position)
    throws RemoteException;
}
