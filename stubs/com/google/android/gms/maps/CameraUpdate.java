// Stand-in for Google Maps' CameraUpdate: a camera move to a target, or a zoom change.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * The real CameraUpdate has no getters; these exist only here.
 */
public final class CameraUpdate
{
  private final LatLng target;
  private final Float zoom;
  
  CameraUpdate(LatLng target, Float zoom)
  {
    this.target = target;
    this.zoom = zoom;
  }
  
  /**
   * The new target, null when the move keeps it.
   */
  public final LatLng getTarget()
  {
    return this.target;
  }
  
  /**
   * The new zoom, null when the move keeps it.
   */
  public final Float getZoom()
  {
    return this.zoom;
  }
}
