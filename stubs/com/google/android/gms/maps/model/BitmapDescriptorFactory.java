// Stand-in for Google Maps' BitmapDescriptorFactory: the readable name ResultCardSideC calls, over b.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory
  extends b
{
  public static BitmapDescriptor defaultMarker()
  {
    return a();
  }
}
