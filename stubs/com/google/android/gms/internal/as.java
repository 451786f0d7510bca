// Stand-in for Google Play Services' object wrapper: an object passed over Binder as an interface.
package com.google.android.gms.internal;

import android.os.IInterface;

public abstract interface as
  extends IInterface
{
}
