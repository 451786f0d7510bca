package com.google.android.gms.plus.a.b;

/**
 * One boolean and one String accessor on common.a.a.
 */
public abstract interface j
  extends com.google.android.gms.common.a.a
{
  public abstract boolean g();
  
  public abstract String h();
}
