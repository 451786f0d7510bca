/*
 * Turns incoming Binder transactions into calls on an IProjectionDelegate implementation, and
 * gives callers an IProjectionDelegate for any binder. Codes 1, 2 and 3 map to fromScreenLocation,
 * toScreenLocation and getVisibleRegion and must agree with the codes ProjectionDelegateProxy
 * sends. Each reply is written as an exception header followed by the result, which the proxy
 * reads in the same order.
 */
package com.google.android.gms.maps.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.internal.as;
import com.google.android.gms.internal.at;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Server-side stub for the projection delegate descriptor. It reads each Binder call and
 * dispatches it to the abstract methods of IProjectionDelegate.
 */
public abstract class ProjectionDelegateStub
  extends Binder
  implements IProjectionDelegate
{
  public static IProjectionDelegate asInterface(IBinder binder)
  {
    // A null binder gives null. A same-process object that implements IProjectionDelegate is
    // returned as is; any other binder is wrapped in a ProjectionDelegateProxy.
    if (binder == null) {
      return null;
    }
    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
    // The instanceof check keeps a local object of some other interface type from being cast; such
    // an object is wrapped in a proxy instead.
    if ((localInterface == null) || (!(localInterface instanceof IProjectionDelegate))) {
      return new ProjectionDelegateProxy(binder);
    }
    return (IProjectionDelegate)localInterface;
  }
  
  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    default: 
      // Any code other than 1 to 3 and the descriptor query goes to Binder's own handling.
      return super.onTransact(code, data, reply, flags);
    // interface descriptor query
    case INTERFACE_TRANSACTION: 
      reply.writeString("com.google.android.gms.maps.internal.IProjectionDelegate");
      return true;
    case 1: 
      // Throws if the caller did not write this descriptor as its token, so codes 1 to 3 run only
      // for matching callers.
      data.enforceInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
      LatLng location = fromScreenLocation(at.a(data.readStrongBinder()));
      // writeNoException must come before the result, because the proxy calls readException first
      // and only then reads the presence flag.
      reply.writeNoException();
      // A nullable result is sent as a flag of 1 followed by the object, or as a lone 0 for null.
      if (location != null)
      {
        reply.writeInt(1);
        // This flag marks the write as a return value, which lets a Parcelable release resources
        // it no longer needs once written.
        location.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        return true;
      }
      reply.writeInt(0);
      return true;
    case 2: 
      data.enforceInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
      LatLng latLng;
      // The proxy writes the same 0/1 presence flag before the LatLng.
      if (data.readInt() != 0) {
        latLng = com.google.android.gms.maps.model.LatLngCreator.createFromParcel(data);
      } else {
        latLng = null;
      }
      as wrapper = toScreenLocation(latLng);
      reply.writeNoException();
      // A null wrapper is sent as a null binder, so the caller reads null.
      IBinder wrapperBinder = null;
      if (wrapper != null) {
        wrapperBinder = wrapper.asBinder();
      }
      reply.writeStrongBinder(wrapperBinder);
      return true;
    case 3: 
      data.enforceInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
      // Unlike codes 1 and 2, this call reads nothing after the token.
      VisibleRegion region = getVisibleRegion();
      reply.writeNoException();
      if (region != null)
      {
        reply.writeInt(1);
        region.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        return true;
      }
      reply.writeInt(0);
      return true;
    }
  }
}
