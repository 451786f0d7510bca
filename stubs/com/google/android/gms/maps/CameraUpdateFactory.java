// Stand-in for Google Maps' CameraUpdateFactory: the camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * No initialization check here, unlike the real factory.
 */
public final class CameraUpdateFactory
{
  /**
   * Moves the target to the position and keeps the zoom.
   */
  public static CameraUpdate newLatLng(LatLng position)
  {
    return new CameraUpdate(position, null);
  }
  
  /**
   * Zooms to the level and keeps the target.
   */
  public static CameraUpdate zoomTo(float zoom)
  {
    return new CameraUpdate(null, Float.valueOf(zoom));
  }
}
