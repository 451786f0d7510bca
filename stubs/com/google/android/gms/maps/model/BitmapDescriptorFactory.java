// Stand-in for Google Maps' BitmapDescriptorFactory: the marker images.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory
{
  private static final BitmapDescriptor DEFAULT_MARKER = new BitmapDescriptor("default marker");
  
  /**
   * The default marker image.
   */
  public static BitmapDescriptor defaultMarker()
  {
    // Skips the real factory's initialization check.
    return DEFAULT_MARKER;
  }
}
