// Stand-in for Google Maps' BitmapDescriptorFactory: the marker images (the obfuscated names HistoryMapActivity calls).
package com.google.android.gms.maps.model;

public class b
{
  private static final BitmapDescriptor DEFAULT_MARKER = new BitmapDescriptor("default marker");
  
  /**
   * The default marker image.
   */
  public static BitmapDescriptor a()
  {
    return DEFAULT_MARKER;
  }
}
