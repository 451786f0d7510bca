// Stand-in for Google Maps' CameraUpdateFactory: the readable names ResultCardSideC calls, over b.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory
  extends b
{
  public static CameraUpdate newLatLng(LatLng position)
  {
    return a(position);
  }
}
