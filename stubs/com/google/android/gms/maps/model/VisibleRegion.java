// Stand-in for Google Maps' VisibleRegion: the four corners of the part of the map on screen.
package com.google.android.gms.maps.model;

import android.os.Parcel;

public final class VisibleRegion
{
  public final LatLng nearLeft;
  public final LatLng nearRight;
  public final LatLng farLeft;
  public final LatLng farRight;
  
  /**
   * The real class also takes and holds a latLngBounds, absent here.
   */
  public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight)
  {
    this.nearLeft = nearLeft;
    this.nearRight = nearRight;
    this.farLeft = farLeft;
    this.farRight = farRight;
  }
  
  /**
   * Writes the corners in constructor order; VisibleRegionCreator.createFromParcel reads them back.
   */
  public final void writeToParcel(Parcel out, int flags)
  {
    this.nearLeft.writeToParcel(out, flags);
    this.nearRight.writeToParcel(out, flags);
    this.farLeft.writeToParcel(out, flags);
    this.farRight.writeToParcel(out, flags);
  }
}
