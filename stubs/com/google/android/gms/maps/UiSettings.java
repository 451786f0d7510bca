// Stand-in for Google Maps' UiSettings: keeps the two switches the code turns on (nothing is drawn).
package com.google.android.gms.maps;

public final class UiSettings
{
  private boolean first;
  private boolean second;
  
  UiSettings() {}
  
  public final void a()
  {
    this.first = true;
  }
  
  public final void b()
  {
    this.second = true;
  }
  
  public final boolean isFirstOn()
  {
    return this.first;
  }
  
  public final boolean isSecondOn()
  {
    return this.second;
  }
}
