package com.google.android.gms.plus;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.internal.em;

public abstract interface d
{
  /**
   * Called with the result and the people argument by PlusClient.a(d, String).
   */
  public abstract void a(ConnectionResult result, em people);
}
