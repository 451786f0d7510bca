/*
 * Pairs the place, as a String, with a flag that marks the primary entry among a person's places.
 */
package com.google.android.gms.plus.model.people;

/**
 * A place a person lived, and whether it is the primary one.
 */
public abstract interface PersonPlacesLived
  extends com.google.android.gms.common.data.Freezable
{
  public abstract boolean isPrimary();
  
  public abstract String getValue();
}
