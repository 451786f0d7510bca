package com.google.android.gms.plus;

import android.net.Uri;

import com.google.android.gms.internal.ey;
import com.google.android.gms.plus.a.b.a;

/**
 * Facade that passes every call unchanged to the ey it was built with. It holds no other state.
 */
public final class a_2
  implements com.google.android.gms.common.b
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
  
  public final void a(com.google.android.gms.common.c callbacks)
  {
    this.a.a(callbacks);
  }
  
  public final void a(com.google.android.gms.common.d listener)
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
  
  public final boolean b(com.google.android.gms.common.c callbacks)
  {
    return this.a.b(callbacks);
  }
  
  public final boolean b(com.google.android.gms.common.d listener)
  {
    return this.a.b(listener);
  }
  
  public final void c()
  {
    this.a.f();
  }
  
  public final void c(com.google.android.gms.common.c callbacks)
  {
    this.a.c(callbacks);
  }
  
  public final void c(com.google.android.gms.common.d listener)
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
