// Stand-in for Google Play Services' object-wrapper stub: turns a Binder back into an as.
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.IInterface;

public final class at
{
  static final String DESCRIPTOR = "com.google.android.gms.internal.as";
  
  /**
   * Null gives null; a same-process as is returned as is; any other binder is wrapped.
   */
  public static as a(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface local = binder.queryLocalInterface(DESCRIPTOR);
    if ((local instanceof as)) {
      return (as)local;
    }
    return new Proxy(binder);
  }
  
  private static final class Proxy
    implements as
  {
    private final IBinder binder;
    
    Proxy(IBinder binder)
    {
      this.binder = binder;
    }
    
    public final IBinder asBinder()
    {
      return this.binder;
    }
  }
}
