package com.google.android.gms.plus.a.b;

/**
 * One String accessor on common.a.a; meaning comes from implementations.
 */
public abstract interface g
  extends com.google.android.gms.common.a.a
{
  public abstract String g();
}
