// Stand-in for Google Maps' BitmapDescriptor: names the image a marker shows (nothing is drawn).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor
{
  private final String name;
  
  BitmapDescriptor(String name)
  {
    this.name = name;
  }
  
  public final String toString()
  {
    return this.name;
  }
}
