// Stand-in for Google Play Services' connection result: a failed connection and the resolution that may fix it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult
{
  /**
   * The callers wait for this request code in onActivityResult.
   */
  private static final int REQUEST_CODE = 9000;
  
  private final PendingIntent resolution;
  private final Runnable choice;
  
  /**
   * @param resolution what the user can start to fix the failure, or null when nothing can
   */
  public ConnectionResult(PendingIntent resolution)
  {
    this(resolution, null);
  }
  
  /**
   * @param choice what the user chooses in the resolution; the stand-in makes the choice as it starts
   */
  public ConnectionResult(PendingIntent resolution, Runnable choice)
  {
    this.resolution = resolution;
    this.choice = choice;
  }
  
  /**
   * Whether a resolution can be started with startResolutionForResult(Activity).
   */
  public final boolean hasResolution()
  {
    return this.resolution != null;
  }
  
  /**
   * Starts the resolution for a result with request code 9000.
   * @throws IntentSender.SendIntentException when there is no resolution or it cannot be started
   */
  public final void startResolutionForResult(Activity activity)
    throws IntentSender.SendIntentException
  {
    // Play Services' method returns quietly when there is no resolution instead of throwing.
    if (this.resolution == null) {
      throw new IntentSender.SendIntentException("This connection result has no resolution");
    }
    // Play Services takes the request code as a second argument rather than fixing it.
    activity.startIntentSenderForResult(this.resolution.getIntentSender(), REQUEST_CODE, null, 0, 0, 0);
    if (this.choice != null) {
      this.choice.run();
    }
  }
}
