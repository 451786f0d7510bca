// Stand-in for Google Maps' GoogleMap: keeps markers, camera and listener, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap
{
  private final UiSettings uiSettings = new UiSettings();
  private final ArrayList<Marker> markers = new ArrayList<Marker>();
  private int markerCount;
  private LatLng cameraTarget;
  private float cameraZoom;
  private OnInfoWindowClickListener infoWindowClickListener;
  
  GoogleMap() {}
  
  public final Marker addMarker(MarkerOptions options)
  {
    Marker marker = new Marker("m" + this.markerCount++, options);
    this.markers.add(marker);
    return marker;
  }
  
  /**
   * Removes every marker.
   */
  public final void clear()
  {
    this.markers.clear();
  }
  
  public final void moveCamera(CameraUpdate update)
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
  public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
  {
    this.infoWindowClickListener = listener;
  }
  
  public final UiSettings getUiSettings()
  {
    return this.uiSettings;
  }
  
  /**
   * This getter and the three below exist only in this stub; the real map has no marker list and
   * reports its camera through getCameraPosition.
   */
  public final List<Marker> getMarkers()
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
  
  public final OnInfoWindowClickListener getOnInfoWindowClickListener()
  {
    return this.infoWindowClickListener;
  }
  
  /**
   * Told when the info window of a marker is tapped.
   */
  public static abstract interface OnInfoWindowClickListener
  {
    public abstract void onInfoWindowClick(Marker marker);
  }
}
