// Stand-in for Google Maps' Marker: a marker on the map, with the options it was added with.
package com.google.android.gms.maps.model;

public final class Marker
{
  private final String id;
  private final LatLng position;
  private final String title;
  private final String snippet;
  private final BitmapDescriptor icon;
  private boolean infoWindowShown;
  
  /**
   * Public here, with fixed fields; the real Marker comes only from addMarker and has setters.
   */
  public Marker(String id, MarkerOptions options)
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
  public final String getId()
  {
    return this.id;
  }
  
  public final String getTitle()
  {
    return this.title;
  }
  
  public final void showInfoWindow()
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
