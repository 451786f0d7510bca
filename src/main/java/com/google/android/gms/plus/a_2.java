package com.google.android.gms.plus;

import android.net.Uri;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.internal.ey;
import com.google.android.gms.plus.a.b.a;

/**
 * Facade that passes every call unchanged to the ey it was built with. It holds no other state.
 */
public final class a_2
  implements GooglePlayServicesClient
{
  final ey a;
  
  /**
   * Package-private; instances come from b.a().
   */
  a_2(ey client)
  {
    this.a = client;
  }
  
  public final String a()
  {
    return this.a.d();
  }
  
  public final void a(ConnectionCallbacks callbacks)
  {
    this.a.a(callbacks);
  }
  
  public final void a(OnConnectionFailedListener listener)
  {
    this.a.a(listener);
  }
  
  /**
   * Arguments pass straight through, with no checks here.
   */
  public final void a(c moment, Uri uri, int value)
  {
    this.a.a(moment, uri, value);
  }
  
  public final void a(d callback, String value)
  {
    this.a.a(callback, value);
  }
  
  public final a b()
  {
    return this.a.e();
  }
  
  public final boolean b(ConnectionCallbacks callbacks)
  {
    return this.a.b(callbacks);
  }
  
  public final boolean b(OnConnectionFailedListener listener)
  {
    return this.a.b(listener);
  }
  
  public final void c()
  {
    this.a.f();
  }
  
  public final void c(ConnectionCallbacks callbacks)
  {
    this.a.c(callbacks);
  }
  
  public final void c(OnConnectionFailedListener listener)
  {
    this.a.c(listener);
  }
  
  public final void d()
  {
    this.a.g();
  }
  
  public final boolean e()
  {
    return this.a.h();
  }
  
  public final void f()
  {
    this.a.a();
  }
}
