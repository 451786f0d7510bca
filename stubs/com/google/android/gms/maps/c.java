// Stand-in for Google Maps' GoogleMap (the obfuscated names HistoryMapActivity calls): keeps markers, camera and listener, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.i;

import java.util.ArrayList;
import java.util.List;

public class c
{
  private final ArrayList<i> markers = new ArrayList<i>();
  private int markerCount;
  private LatLng cameraTarget;
  private float cameraZoom;
  private e infoWindowClickListener;
  
  c() {}
  
  /**
   * Adds a marker.
   */
  public final i a(MarkerOptions options)
  {
    i marker = new i("m" + this.markerCount++, options);
    this.markers.add(marker);
    return marker;
  }
  
  /**
   * Removes every marker.
   */
  public final void b()
  {
    this.markers.clear();
  }
  
  /**
   * Moves the camera.
   */
  public final void a(CameraUpdate update)
  {
    if (update.getTarget() != null) {
      this.cameraTarget = update.getTarget();
    }
    if (update.getZoom() != null) {
      this.cameraZoom = update.getZoom().floatValue();
    }
  }
  
  /**
   * Sets the listener for taps on info windows.
   */
  public final void a(e listener)
  {
    this.infoWindowClickListener = listener;
  }
  
  public final List<i> getMarkers()
  {
    return this.markers;
  }
  
  public final LatLng getCameraTarget()
  {
    return this.cameraTarget;
  }
  
  public final float getCameraZoom()
  {
    return this.cameraZoom;
  }
  
  public final e getOnInfoWindowClickListener()
  {
    return this.infoWindowClickListener;
  }
}
