// Stand-in for Google Maps' info-window click listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.i;

public abstract interface e
{
  /**
   * Called when the info window of the marker is tapped.
   */
  public abstract void a(i marker);
}
