// Stand-in for Google Play Services' data-object type, the common type of the person data (plus.model.people.*).
package com.google.android.gms.common.data;

/**
 * Empty here; Play Services' Freezable is generic and declares freeze and isDataValid.
 */
public abstract interface Freezable
{
}
