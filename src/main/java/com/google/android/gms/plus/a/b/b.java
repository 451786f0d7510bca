package com.google.android.gms.plus.a.b;

/**
 * Two int accessors on common.a.a; meanings come from implementations.
 */
public abstract interface b
  extends com.google.android.gms.common.a.a
{
  public abstract int g();
  
  public abstract int h();
}
