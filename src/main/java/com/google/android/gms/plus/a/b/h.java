package com.google.android.gms.plus.a.b;

/**
 * Two String accessors on common.a.a; meanings come from implementations.
 */
public abstract interface h
  extends com.google.android.gms.common.a.a
{
  public abstract String g();
  
  public abstract String i();
}
