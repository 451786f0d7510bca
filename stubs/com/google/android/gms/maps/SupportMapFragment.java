// Stand-in for Google Maps' SupportMapFragment: a support-v4 Fragment showing a plain View, holding its map object.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment
  extends Fragment
{
  private final GoogleMap map = new GoogleMap();
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return new View(inflater.getContext());
  }
  
  /**
   * Never null here, unlike the real getMap.
   */
  public final GoogleMap getMap()
  {
    return this.map;
  }
}
