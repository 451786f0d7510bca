// Stand-in for Google Maps' GoogleMap: the readable names ResultCardSideC calls, over c.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.i;

public final class GoogleMap
  extends c
{
  private final UiSettings uiSettings = new UiSettings();
  
  GoogleMap() {}
  
  public final i addMarker(MarkerOptions options)
  {
    return a(options);
  }
  
  /**
   * The map's UI settings.
   */
  public final UiSettings c()
  {
    return this.uiSettings;
  }
}
