// Stand-in for Google Maps' MarkerOptions: position, title, snippet and icon of a marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
  private LatLng position;
  private String title;
  private String snippet;
  private BitmapDescriptor icon;
  
  /**
   * Position.
   */
  public final MarkerOptions a(LatLng position)
  {
    this.position = position;
    return this;
  }
  
  /**
   * Title.
   */
  public final MarkerOptions a(String title)
  {
    this.title = title;
    return this;
  }
  
  /**
   * Icon.
   */
  public final MarkerOptions a(BitmapDescriptor icon)
  {
    this.icon = icon;
    return this;
  }
  
  /**
   * Snippet.
   */
  public final MarkerOptions b(String snippet)
  {
    this.snippet = snippet;
    return this;
  }
  
  /**
   * Same as a(LatLng); the name ResultCardSideC calls.
   */
  public final MarkerOptions position(LatLng position)
  {
    return a(position);
  }
  
  /**
   * Same as a(BitmapDescriptor); the name ResultCardSideC calls.
   */
  public final MarkerOptions icon(BitmapDescriptor icon)
  {
    return a(icon);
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
