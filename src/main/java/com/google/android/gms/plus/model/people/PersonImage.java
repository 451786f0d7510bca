/*
 * Exposes the image only as a URL string, with no image data.
 */
package com.google.android.gms.plus.model.people;

/**
 * A person's profile image.
 */
public abstract interface PersonImage
  extends com.google.android.gms.common.data.Freezable
{
  public abstract String getUrl();
}
