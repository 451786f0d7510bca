// Stand-in for Google Play Services' connection callbacks: told when a client has connected.
package com.google.android.gms.common;

public abstract interface c
{
  /**
   * Called on the main thread once the client is connected.
   */
  public abstract void a();
}
