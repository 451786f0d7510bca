// Stand-in for Google Maps' LatLng: a latitude/longitude pair in degrees.
package com.google.android.gms.maps.model;

import android.os.Parcel;

/**
 * Unlike the real LatLng, keeps values unclamped and has no value equals.
 */
public final class LatLng
{
  public final double latitude;
  public final double longitude;
  
  public LatLng(double latitude, double longitude)
  {
    this.latitude = latitude;
    this.longitude = longitude;
  }
  
  /**
   * Writes latitude then longitude; LatLngCreator.createFromParcel reads them back.
   */
  public final void writeToParcel(Parcel out, int flags)
  {
    out.writeDouble(this.latitude);
    out.writeDouble(this.longitude);
  }
  
  public final String toString()
  {
    return "lat/lng: (" + this.latitude + "," + this.longitude + ")";
  }
}
