package com.google.android.gms.plus.a.b;

import java.util.List;

/**
 * Accessor interface on common.a.a; h, s and w return nested types.
 */
public abstract interface a
  extends com.google.android.gms.common.a.a
{
  public abstract List<j> B();
  
  public abstract b h();
  
  public abstract String j();
  
  public abstract int q();
  
  public abstract String r();
  
  public abstract g s();
  
  public abstract h w();
}
