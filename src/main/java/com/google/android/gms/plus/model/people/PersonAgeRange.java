/*
 * Declares two int getters for the bounds, without saying whether they are inclusive.
 */
package com.google.android.gms.plus.model.people;

/**
 * The lower and upper bound of a person's age.
 */
public abstract interface PersonAgeRange
  extends com.google.android.gms.common.data.Freezable
{
  public abstract int getMin();
  
  public abstract int getMax();
}
