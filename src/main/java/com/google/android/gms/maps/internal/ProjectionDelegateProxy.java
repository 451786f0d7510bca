/*
 * Client side of the projection Binder interface. Each method writes the interface descriptor and
 * its argument into a Parcel, makes a blocking transact on the remote binder, rethrows any remote
 * exception and then reads the result. Codes 1, 2 and 3 stand for fromScreenLocation,
 * toScreenLocation and getVisibleRegion, and they must match ProjectionDelegateStub.onTransact.
 * ProjectionDelegateStub.asInterface creates this class for binders that have no local
 * IProjectionDelegate.
 */
package com.google.android.gms.maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.as;
import com.google.android.gms.internal.at;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

final class ProjectionDelegateProxy
  implements IProjectionDelegate
{
  /**
   * Every call is sent through this binder, and asBinder returns it unchanged.
   */
  private IBinder a;
  
  ProjectionDelegateProxy(IBinder remote)
  {
    this.a = remote;
  }
  
  @Override
  public final IBinder asBinder()
  {
    return this.a;
  }
  
  @Override
  public final LatLng fromScreenLocation(as wrapper)
    throws RemoteException
  {
    LatLng latLng = null;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.google.android.gms.maps.internal.IProjectionDelegate");
      IBinder wrapperBinder = null;
      if (wrapper != null) {
        wrapperBinder = wrapper.asBinder();
      }
      data.writeStrongBinder(wrapperBinder);
      // Flags of 0 make this a two-way call that blocks until the stub has written the reply.
      this.a.transact(1, data, reply, 0);
      reply.readException();
      // The stub writes 1 before a non-null LatLng and a lone 0 for null, so a 0 here returns null
      // without reading further.
      if (reply.readInt() != 0) {
        latLng = com.google.android.gms.maps.model.LatLngCreator.createFromParcel(reply);
      }
      return latLng;
    }
    finally
    {
      // Both Parcels go back to the pool even when transact or readException throws.
      reply.recycle();
      data.recycle();
    }
  }
  
  @Override
  public final VisibleRegion getVisibleRegion()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.google.android.gms.maps.internal.IProjectionDelegate");
      this.a.transact(3, data, reply, 0);
      reply.readException();
      VisibleRegion region = null;
      if (reply.readInt() != 0) {
        region = com.google.android.gms.maps.model.VisibleRegionCreator.createFromParcel(reply);
      }
      return region;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  @Override
  public final as toScreenLocation(LatLng latLng)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.google.android.gms.maps.internal.IProjectionDelegate");
      if (latLng != null)
      {
        data.writeInt(1);
        latLng.writeToParcel(data, 0);
      }
      else
      {
        data.writeInt(0);
      }
      this.a.transact(2, data, reply, 0);
      reply.readException();
      as wrapper = at.a(reply.readStrongBinder());
      return wrapper;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
