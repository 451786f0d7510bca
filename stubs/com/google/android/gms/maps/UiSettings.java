// Stand-in for Google Maps' UiSettings: takes the two switches the code turns on (nothing is drawn).
package com.google.android.gms.maps;

public final class UiSettings
{
  UiSettings() {}
  
  public final void a() {}
  
  public final void b() {}
}
