/*
 * Exposes the two name parts as separate strings, with no combined form.
 */
package com.google.android.gms.plus.model.people;

/**
 * A person's family and given name.
 */
public abstract interface PersonName
  extends com.google.android.gms.common.data.Freezable
{
  public abstract String getFamilyName();
  
  public abstract String getGivenName();
}
