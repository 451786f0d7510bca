// Stand-in for Google Maps' VisibleRegion parcel reader: reads what VisibleRegion.writeToParcel wrote.
package com.google.android.gms.maps.model;

import android.os.Parcel;

public final class VisibleRegionCreator
{
  public static VisibleRegion createFromParcel(Parcel in)
  {
    LatLng nearLeft = LatLngCreator.createFromParcel(in);
    LatLng nearRight = LatLngCreator.createFromParcel(in);
    LatLng farLeft = LatLngCreator.createFromParcel(in);
    LatLng farRight = LatLngCreator.createFromParcel(in);
    return new VisibleRegion(nearLeft, nearRight, farLeft, farRight);
  }
}
