// Stand-in for Google Maps' VisibleRegion parcel reader: reads what VisibleRegion.writeToParcel wrote.
package com.google.android.gms.maps.model;

import android.os.Parcel;

public final class r
{
  public static VisibleRegion a(Parcel in)
  {
    LatLng nearLeft = h.a(in);
    LatLng nearRight = h.a(in);
    LatLng farLeft = h.a(in);
    LatLng farRight = h.a(in);
    return new VisibleRegion(nearLeft, nearRight, farLeft, farRight);
  }
}
