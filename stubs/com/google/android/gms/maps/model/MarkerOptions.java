// Stand-in for Google Maps' MarkerOptions: position, title, snippet and icon of a marker to add.
package com.google.android.gms.maps.model;

/**
 * Stores a marker's position, title, snippet and icon; unlike Google Maps' MarkerOptions, it is
 * not Parcelable.
 */
public final class MarkerOptions
{
  private LatLng position;
  private String title;
  private String snippet;
  private BitmapDescriptor icon;
  
  public final MarkerOptions position(LatLng position)
  {
    this.position = position;
    return this;
  }
  
  public final MarkerOptions title(String title)
  {
    this.title = title;
    return this;
  }
  
  public final MarkerOptions icon(BitmapDescriptor icon)
  {
    this.icon = icon;
    return this;
  }
  
  public final MarkerOptions snippet(String snippet)
  {
    this.snippet = snippet;
    return this;
  }
  
  public final LatLng getPosition()
  {
    return this.position;
  }
  
  public final String getTitle()
  {
    return this.title;
  }
  
  public final String getSnippet()
  {
    return this.snippet;
  }
  
  public final BitmapDescriptor getIcon()
  {
    return this.icon;
  }
}
