/*
 * Collects the context, listeners, account name, scope list and visible-activity array for a Plus
 * client, and turns them into a PlusClient in build(). The scope list starts with the plus.login
 * scope, and both package-name fields start as the context's package. build() copies the list into
 * a fresh array and wraps everything in new ed and ey objects, so each build call yields a
 * separate client over the same context and listeners.
 */
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.internal.ed;
import com.google.android.gms.internal.ey;

import java.util.ArrayList;

/**
 * Builder for PlusClient. The login scope is always in the scope list.
 */
public final class PlusClientBuilder
{
  private String b;
  private ArrayList<String> e;
  private String j;
  private Context a;
  private ConnectionCallbacks c;
  private OnConnectionFailedListener d;
  private String i;
  private String h;
  private String[] f;
  private String[] g;
  
  public PlusClientBuilder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
  {
    this.a = context;
    this.c = callbacks;
    this.d = failedListener;
    this.e = new ArrayList();
    // Both package-name fields start as the caller's own package.
    this.i = this.a.getPackageName();
    this.h = this.a.getPackageName();
    this.e.add("https://www.googleapis.com/auth/plus.login");
  }
  
  public final PlusClient build()
  {
    // An unset account becomes the placeholder name, and that name is kept for later calls to
    // build().
    if (this.b == null) {
      this.b = "<<default account>>";
    }
    String[] scopes = (String[])this.e.toArray(new String[this.e.size()]);
    return new PlusClient(new ey(this.a, new ed(this.b, scopes, this.f, this.g, this.h, this.i, this.j), this.c, this.d));
  }
  
  /**
   * Replaces any earlier array in f. Calling with no arguments stores an empty array.
   */
  public final PlusClientBuilder setVisibleActivities(String... values)
  {
    // The varargs array is stored as passed, not copied.
    this.f = values;
    return this;
  }
}
