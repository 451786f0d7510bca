// Stand-in for Google Maps' LatLng parcel reader: reads what LatLng.writeToParcel wrote.
package com.google.android.gms.maps.model;

import android.os.Parcel;

public final class LatLngCreator
{
  public static LatLng createFromParcel(Parcel in)
  {
    double latitude = in.readDouble();
    double longitude = in.readDouble();
    return new LatLng(latitude, longitude);
  }
}
