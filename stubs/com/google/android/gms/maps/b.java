// Stand-in for Google Maps' CameraUpdateFactory: the camera moves (the obfuscated names HistoryMapActivity calls).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class b
{
  /**
   * Moves the target to the position and keeps the zoom.
   */
  public static CameraUpdate a(LatLng position)
  {
    return new CameraUpdate(position, null);
  }
  
  /**
   * Zooms to the level and keeps the target.
   */
  public static CameraUpdate a(float zoom)
  {
    return new CameraUpdate(null, Float.valueOf(zoom));
  }
}
