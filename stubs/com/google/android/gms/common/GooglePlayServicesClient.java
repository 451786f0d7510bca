// Stand-in for Google Play Services' client type, the common type of the service clients (plus.PlusClient), with
// its connection callbacks and connection-failed listener.
package com.google.android.gms.common;

/**
 * Play Services' onConnected takes a Bundle, and its callbacks also declare onDisconnected.
 */
public abstract interface GooglePlayServicesClient
{
  /**
   * Told when a client has connected.
   */
  public static abstract interface ConnectionCallbacks
  {
    /**
     * Called on the main thread once the client is connected.
     */
    public abstract void onConnected();
  }
  
  /**
   * Told when a client could not connect.
   */
  public static abstract interface OnConnectionFailedListener
  {
    /**
     * Called on the main thread with the result of the failed connection attempt.
     */
    public abstract void onConnectionFailed(ConnectionResult result);
  }
}
