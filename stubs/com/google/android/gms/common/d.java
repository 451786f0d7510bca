// Stand-in for Google Play Services' connection-failed listener: told when a client could not connect.
package com.google.android.gms.common;

public abstract interface d
{
  /**
   * Called on the main thread with the result of the failed connection attempt.
   */
  public abstract void a(a_2 result);
}
