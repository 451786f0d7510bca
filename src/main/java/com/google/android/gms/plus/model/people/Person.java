/*
 * Declares only getters, so each implementation decides how profile fields are stored; gender
 * comes back as an int and birthday as a String, with no conversion defined here.
 */
package com.google.android.gms.plus.model.people;

import java.util.List;

/**
 * A person's profile data; the age range, image and name are types of their own.
 */
public abstract interface Person
  extends com.google.android.gms.common.data.Freezable
{
  public abstract List<PersonPlacesLived> getPlacesLived();
  
  public abstract PersonAgeRange getAgeRange();
  
  public abstract String getBirthday();
  
  public abstract int getGender();
  
  public abstract String getId();
  
  public abstract PersonImage getImage();
  
  public abstract PersonName getName();
}
