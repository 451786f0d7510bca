// Stand-in for Google Maps' Marker: a marker on the map, with the options it was added with.
package com.google.android.gms.maps.model;

public final class i
{
  private final String id;
  private final LatLng position;
  private final String title;
  private final String snippet;
  private final BitmapDescriptor icon;
  private boolean infoWindowShown;
  
  public i(String id, MarkerOptions options)
  {
    this.id = id;
    this.position = options.getPosition();
    this.title = options.getTitle();
    this.snippet = options.getSnippet();
    this.icon = options.getIcon();
  }
  
  /**
   * Id, unique on its map.
   */
  public final String a()
  {
    return this.id;
  }
  
  /**
   * Title.
   */
  public final String b()
  {
    return this.title;
  }
  
  /**
   * Shows the info window.
   */
  public final void c()
  {
    this.infoWindowShown = true;
  }
  
  public final LatLng getPosition()
  {
    return this.position;
  }
  
  public final String getSnippet()
  {
    return this.snippet;
  }
  
  public final BitmapDescriptor getIcon()
  {
    return this.icon;
  }
  
  public final boolean isInfoWindowShown()
  {
    return this.infoWindowShown;
  }
}
